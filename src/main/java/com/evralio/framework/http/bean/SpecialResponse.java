package com.evralio.framework.http.bean;

public class SpecialResponse<T, B, TO> extends Response<SpecialBean<T, B, TO>> {
}
