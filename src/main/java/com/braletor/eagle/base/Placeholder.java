package com.braletor.eagle.base;

/**
 * Empty class with no members or behavior.
 */
public class Placeholder {}
