/*
 * Empty class with no fields, no methods and no behaviour.
 */
package com.cydavio.park.bean;

public class User {
}
