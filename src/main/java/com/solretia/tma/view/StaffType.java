/*
 * Three staff roles, each with a numeric code from 0 to 2 and a display name looked up by that
 * code.
 */
package com.solretia.tma.view;

public enum StaffType {
  PUBLISHER(0), RECEIVER(1), DELIVERER(2);
  public static final int MAX_VALUE = 2;
  private int value = 0;

  private String[] typeNameArr = {"发单人", "收货人", "发货人"};

  private StaffType(int value) {
    this.value = value;
  }

  /**
   * @return the type name
   */
  public String getTypeName() {
    if(value >= 0 && value <= MAX_VALUE) {
      return typeNameArr[value];
    }
    return null;
  }

  /**
   * Overloads the built-in String valueOf. A null or unknown code falls back to PUBLISHER, so
   * valueOf(5) also gives PUBLISHER.
   */
  public static StaffType valueOf(Integer value){
    int pos = null != value ? value.intValue() : 0;
    switch (pos) {
      case 0:
        return PUBLISHER;
      case 1:
        return RECEIVER;
      case 2:
        return DELIVERER;
    }
    return PUBLISHER;
  }

  public int value(){
    return value;
  }
}
