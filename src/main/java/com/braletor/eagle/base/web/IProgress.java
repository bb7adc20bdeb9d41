/*
 * Four progress display calls: show, reset, set an integer value, hide.
 */
package com.braletor.eagle.base.web;

public interface IProgress {

    void show();

    void reset();

    void setProgress(int progress);

    void hide();
}
