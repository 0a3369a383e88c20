/*
 * Holds one comment: who wrote it, its text, when it was written and the rating given.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.util.Date;

/**
 * 评论：评分 rank 为 0-5，未评分时为 null
 */
public class Comments implements Serializable {

	private String staffName;
	private String remark;
	private Date time;
	/**
	 * Uses Integer rather than int so that "not rated" stays distinct from a rating of 0.
	 */
	private Integer rank;

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}
}
