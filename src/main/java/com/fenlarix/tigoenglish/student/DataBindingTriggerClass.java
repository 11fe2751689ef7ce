package com.fenlarix.tigoenglish.student;

/**
 * An empty class that we can use to trigger data binding.
 */
public class DataBindingTriggerClass {

}
