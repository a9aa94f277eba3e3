package com.app.demos.single;

/**
 * @类说明：ProgressSingle
 */
public class ProgressSingle {
}
