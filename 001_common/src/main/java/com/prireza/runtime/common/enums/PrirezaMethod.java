/*
 * Maps each operation name to the HTTP method that sends it. CREATE, MODIFY, LIST, OPERATE and
 * OTHERS go as POST, REMOVE goes as DELETE, and LOAD, BASIC and SUBOBJ go as GET.
 */
package com.prireza.runtime.common.enums;

public enum PrirezaMethod {

  GET(HttpMethod.GET),
  POST(HttpMethod.POST),
  PUT(HttpMethod.PUT),
  PATCH(HttpMethod.PATCH),
  TRACE(HttpMethod.TRACE),
  DELETE(HttpMethod.DELETE),
  CREATE(HttpMethod.POST),
  MODIFY(HttpMethod.POST),
  REMOVE(HttpMethod.DELETE),
  LIST(HttpMethod.POST),
  LOAD(HttpMethod.GET),
  BASIC(HttpMethod.GET),
  SUBOBJ(HttpMethod.GET),
  OPERATE(HttpMethod.POST),
  OTHERS(HttpMethod.POST);

  private HttpMethod method;

  PrirezaMethod(HttpMethod method) {
    this.method = method;
  }

  public HttpMethod getMethod() {
    return method;
  }
}
