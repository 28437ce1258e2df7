/*
 * Carries one store's outcome of distributing or cancelling a price list: whether it succeeded,
 * the message to show, and optionally the store row. The two-argument constructor leaves branch
 * null, and callers here read only status and opMessage.
 */
package kd.drp.dpm.common.retailprice.vo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 价目表分配、取消分配的单个门店结果
 *
 */
public class DistributeOpResult {

	/** 是否成功 */
	private boolean status;

	/** 结果信息 */
	private String opMessage;

	/** 门店 */
	private DynamicObject branch;

	public DistributeOpResult() {
	}

	public DistributeOpResult(boolean status, String opMessage) {
		this.status = status;
		this.opMessage = opMessage;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getOpMessage() {
		return opMessage;
	}

	public void setOpMessage(String opMessage) {
		this.opMessage = opMessage;
	}

	public DynamicObject getBranch() {
		return branch;
	}

	public void setBranch(DynamicObject branch) {
		this.branch = branch;
	}
}
