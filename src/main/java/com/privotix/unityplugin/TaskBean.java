package com.privotix.unityplugin;

/**
 * A running task, as AndroidUtile's task lists hold them.
 */
public class TaskBean {
}
