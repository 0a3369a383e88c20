/*
 * Turns the integer order-status codes used by the server into enum constants, and gives each
 * constant a display name and a background drawable. Each constant's code is also its index into
 * two parallel arrays. valueOf(Integer) maps a code back to a constant and sends null or unknown
 * codes to SAVED.
 */
package com.solretia.tma.view;

import com.solretia.tma.gtx.R;

/**
 * 运单状态
 */
public enum OrderStatus {
  /**
   * Codes run 0 to 7 with no gaps and in array order, because getStatusName and getStatusBg index
   * the arrays by this code; a constant added without extending both arrays throws
   * ArrayIndexOutOfBoundsException.
   */
  SAVED(0), PUBLISHED(1), ROBBED(2), BILLED(3), DELIVERIED(4), FINISHED(5), DELETED(6), CANCELED(7);
  /**
   * Equals the highest code in use, CANCELED's 7; it must be raised together with any new
   * constant.
   */
  public static final int MAX_VALUE = 7;
  private int value = 0;

  private static final String[] statusNameArr = {"已保存", "待抢单", "待确认", "待发货", "待收货", "已完成", "已删除", "已取消"};

  /**
   * Codes 0, 1 and 2 share one drawable, and 6 and 7 share another, so a status badge cannot tell
   * those states apart by background alone.
   */
  private static final int[] statusBgArr = {
      R.drawable.order_status_wait_bill_bg,     // 已保存
      R.drawable.order_status_wait_bill_bg,     // 待抢单
      R.drawable.order_status_wait_bill_bg,     // 待确认
      R.drawable.order_status_wait_delivery_bg, // 待发货
      R.drawable.order_status_wait_sign_bg,     // 待收货
      R.drawable.order_status_finished_bg,      // 已完成
      R.drawable.order_status_cancel_order_bg,  // 已删除
      R.drawable.order_status_cancel_order_bg}; // 已取消

  private OrderStatus(int value) {
    this.value = value;
  }

  /**
   * @return 状态名称
   */
  public String getStatusName() {
    return statusNameArr[value];
  }

  /**
   * @return 状态背景图的资源 id
   */
  public int getStatusBg() {
    return statusBgArr[value];
  }

  /**
   * @return 对应的状态，null 或未知的值为 SAVED
   */
  public static OrderStatus valueOf(Integer value) {
    // A null code becomes 0, so valueOf(null) and valueOf(9) both fall through the switch to
    // SAVED.
    int pos = null != value ? value.intValue() : 0;
    switch (pos) {
      case 1:
        return PUBLISHED;
      case 2:
        return ROBBED;
      case 3:
        return BILLED;
      case 4:
        return DELIVERIED;
      case 5:
        return FINISHED;
      case 6:
        return DELETED;
      case 7:
        return CANCELED;
    }
    return SAVED;
  }

  public int value() {
    // Round-trips with valueOf: FINISHED.value() is 5 and valueOf(5) returns FINISHED.
    return value;
  }
}
