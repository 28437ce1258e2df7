// Stand-in for the host platform's kd.bos API: reads the company of an org from the stand-in's store.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {

	/**
	 * The company reference of the org's bos_org object, its Long id under "id"; null when there is none.
	 */
	public static Map<String, Object> getCompanyByOrg(Long orgId, Boolean includeSelf, Boolean checkPermission) {
		// Ignores includeSelf and checkPermission, which the platform's version takes into
		// account.
		DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
		DynamicObject company = org == null ? null : org.getDynamicObject("company");
		if (company == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("id", (Long) company.getPkValue());
		return map;
	}
}
