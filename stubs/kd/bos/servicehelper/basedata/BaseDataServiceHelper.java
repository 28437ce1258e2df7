// Stand-in for the host platform's kd.bos API: reads a company's accounting info from the stand-in's store.
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

	/**
	 * The id of the company's basecurrency under "baseCurrencyID"; empty when unset.
	 */
	public static Map<String, Long> getBaseAccountingInfo(Long companyId) {
		Map<String, Long> map = new HashMap<>();
		DynamicObject company = BusinessDataServiceHelper.loadSingle(companyId, "bos_org");
		DynamicObject currency = company == null ? null : company.getDynamicObject("basecurrency");
		if (currency != null) {
			map.put("baseCurrencyID", (Long) currency.getPkValue());
		}
		return map;
	}
}
