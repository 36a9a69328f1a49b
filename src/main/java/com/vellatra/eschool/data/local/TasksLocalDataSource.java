/*
 * Declares an empty public class with no fields or methods.
 */
package com.vellatra.eschool.data.local;

public class TasksLocalDataSource {
}
