// Stand-in for the host platform's kd.bos API: the options of an operation, none of which are read here.
package kd.bos.dataentity;

public class OperateOption {

	public static OperateOption create() {
		return new OperateOption();
	}
}
