/*
 * Lists an order's payment states, each carrying the integer code the server uses; value() gives
 * the code out.
 */
package com.solretia.tma.view;

/**
 * 运单支付状态
 */
public enum PayStatus {
  NOT_PAY(0), PAY_SUCCESS(1), REFUNDED(2), OFF_LINE_PAY(3);
  /**
   * Round-trips with valueOf(Integer): OFF_LINE_PAY.value() is 3 and valueOf(3) returns it.
   */
  private int value = 0;

  private PayStatus(int value) {
    this.value = value;
  }

  /**
   * @return 对应的支付状态，null 或未知的值为 NOT_PAY
   */
  public static PayStatus valueOf(Integer value) {
    int pos = null != value ? value.intValue() : 0;
    switch (pos) {
      case 1:
        return PAY_SUCCESS;
      case 2:
        return REFUNDED;
      case 3:
        return OFF_LINE_PAY;
    }
    return NOT_PAY;
  }

  public int value() {
    return value;
  }
}
