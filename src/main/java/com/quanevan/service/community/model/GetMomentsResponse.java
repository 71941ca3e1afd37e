package com.quanevan.service.community.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/** A page of moments, newest first; total counts them all. */
public class GetMomentsResponse extends ServiceResponse {
    public List<SMoment> moments;
    public int total;
}
