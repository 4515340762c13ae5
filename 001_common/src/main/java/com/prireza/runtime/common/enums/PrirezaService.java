/*
 * Service identifiers, each holding a lowercase node name equal to its constant name, so UAAS
 * gives "uaas"; Log uses UAAS as its default module.
 */
package com.prireza.runtime.common.enums;

/**
 * Hecloud服务，node 为服务节点名
 */
public enum PrirezaService {
  UAAS("uaas"),
  UMOS("umos"),
  UOMS("uoms"),
  UDTS("udts"),
  UMAS("umas"),
  UMCS("umcs"),
  UMES("umes"),
  USAG("usag"),
  UMAG("umag"),
  UTES("utes");

  private String node;

  PrirezaService(String node) {
    this.node = node;
  }

  public String getNode() {
    return node;
  }

}
