/*
 * Three constants whose ordinals follow declaration order: RED 0, GREEN 1, YELLOW 2.
 */
package com.braletor.eagle.base.enums;

/**
 * 悬浮条警告色枚举
 */

public enum FloatColor {

    RED,

    GREEN,

    YELLOW
}
