/*
 * Finds an organization's base currency by mapping the organization to its company, reading that
 * company's accounting info map and loading the currency named by its base currency entry. The
 * lookup method returns null when any step yields nothing, and the id method turns that into 0.
 */
package kd.drp.dpm.business.currencyhelper;

import java.util.Map;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织本位币相关处理
 *
 */
public class CurrencyHelper {

	private static String CURRENCY_DT = "bd_currency";

	private static String BASECURRENCY = "baseCurrencyID";

	private static String KEY_PKID = "id";

	private  static final String MDR_CUSTOMER = "mdr_customer";

	/**
	 * 通过组织ID获取本位币
	 *
	 * @param orgId
	 *            组织id
	 * @return 本位币id，取不到时为0
	 */
	public static Long getCurrencyIdByOrg(Long orgId) {
		// 获取公司核算组织账簿的id
		if (orgId == 0) {
			// A zero id short-circuits before any service call, so it never reaches the company
			// lookup.
			return 0L;
		}
		// A null map means the id was negative, or the company or its accounting info could not be
		// found.
		Map<String, Long> map = getCurrencyAndExRateTable(orgId);
		if (map != null) {
			// The base currency id from the map is loaded as a bd_currency record, and the
			// record's primary key is parsed back into a Long.
			return Long.parseLong(BusinessDataServiceHelper
					.loadSingle(map.get(BASECURRENCY), CURRENCY_DT)
					.getPkValue().toString());
		}
		return 0L;
	}

	/**
	 * 根据组织ID，获取所属公司的核算信息
	 *
	 * @param orgId
	 *            组织id
	 * @return 核算信息，取不到时为null
	 */
	public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {

		if (orgId > 0L) {
			// The organization is resolved to the company it belongs to, and that company's id is
			// what carries the accounting info.
			Map<String, Object> mapOrg = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
			if (mapOrg != null && mapOrg.get(KEY_PKID) != null) {
				Map<String, Long> map = BaseDataServiceHelper.getBaseAccountingInfo((Long) mapOrg.get(KEY_PKID));
				// An empty accounting map is treated the same as a missing one.
				if (map != null && map.size() != 0) {
					return map;
				}
			}
		}
		return null;
	}

}
