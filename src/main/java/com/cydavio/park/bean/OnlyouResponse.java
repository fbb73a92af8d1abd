/*
 * Generic response envelope holding a status code, a message, a success flag kept as text, and a
 * typed payload.
 */
package com.cydavio.park.bean;

public class OnlyouResponse<T> {
    public String code;
    public String message;
    public String success;
    public T info;
}
