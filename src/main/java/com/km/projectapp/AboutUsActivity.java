/*
 * Declares an empty public class with no fields, methods or superclass.
 */
package com.km.projectapp;

public class AboutUsActivity {
}
