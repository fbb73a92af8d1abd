/*
 * Declares an empty public class with no fields or methods.
 */
package com.cydavio.park.utils;

public class SaveUserInfo {
}
