package com.solretia.tma.view;

import java.util.Date;

public class Withdrawal {

  private Integer id;

  private Integer driverId;

  private Float moneyAmount;

  private String payInfo;

  private PayInfo payInfoObj = null;

  private Float serviceFee;

  private Date requestTime;

  private Date responseTime;

  private String refuseRemark;

  private Integer status;

  public PayInfo getPayInfoObj() {
    if(payInfoObj != null){
      return payInfoObj;
    }
    payInfoObj = PayInfo.getPayInfoByJSONStr(payInfo);
    if(payInfoObj == null){
      payInfoObj = new PayInfo();
    }
    return payInfoObj;
 }

  /**
   * @return the id
   */
  public Integer getId() {
    return id;
  }

  /**
   * @param id the id to set
   */
  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * @return the driverId
   */
  public Integer getDriverId() {
    return driverId;
  }

  /**
   * @param driverId the driverId to set
   */
  public void setDriverId(Integer driverId) {
    this.driverId = driverId;
  }

  /**
   * @return the moneyAmount
   */
  public Float getMoneyAmount() {
    return moneyAmount;
  }

  /**
   * @param moneyAmount the moneyAmount to set
   */
  public void setMoneyAmount(Float moneyAmount) {
    this.moneyAmount = moneyAmount;
  }

  /**
   * @return the payInfo
   */
  public String getPayInfo() {
    return payInfo;
  }

  /**
   * @param payInfo the payInfo to set
   */
  public void setPayInfo(String payInfo) {
    this.payInfo = payInfo;
    this.payInfoObj = null;
  }

  /**
   * @return the serviceFee
   */
  public Float getServiceFee() {
    return serviceFee;
  }

  /**
   * @param serviceFee the serviceFee to set
   */
  public void setServiceFee(Float serviceFee) {
    this.serviceFee = serviceFee;
  }

  /**
   * @return the requestTime
   */
  public Date getRequestTime() {
    return requestTime;
  }

  /**
   * @param requestTime the requestTime to set
   */
  public void setRequestTime(Date requestTime) {
    this.requestTime = requestTime;
  }

  /**
   * @return the responseTime
   */
  public Date getResponseTime() {
    return responseTime;
  }

  /**
   * @param responseTime the responseTime to set
   */
  public void setResponseTime(Date responseTime) {
    this.responseTime = responseTime;
  }

  /**
   * @return the refuseRemark
   */
  public String getRefuseRemark() {
    return refuseRemark;
  }

  /**
   * @param refuseRemark the refuseRemark to set
   */
  public void setRefuseRemark(String refuseRemark) {
    this.refuseRemark = refuseRemark;
  }

  /**
   * @return the status
   */
  public Integer getStatus() {
    return status;
  }

  /**
   * @param status the status to set
   */
  public void setStatus(Integer status) {
    this.status = status;
  }

}
