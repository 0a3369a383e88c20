package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 车辆信息列表的一行
 */
public class Car implements Serializable {


}
