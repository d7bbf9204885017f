/*
 * Declares an empty class with no fields, methods or behavior.
 */
package me.WelmeNex.Main;

public class ConnectionHandler {
}
