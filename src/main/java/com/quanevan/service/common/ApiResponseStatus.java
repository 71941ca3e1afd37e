package com.quanevan.service.common;

/**
 * A server answer that carries only its status (code and message), for calls that change
 * something and return no data.
 */
public class ApiResponseStatus extends ServiceResponse {
}
