/*
 * Checks that CurrencyHelper finds an org's currency through the org's company and that company's
 * basecurrency, using the shared save helper of RetailItemPriceHelperTest. Ids are in the 3000s,
 * apart from that test's ids, because both classes save through the same helper.
 */
package kd.drp.dpm.business.currencyhelper;

import static kd.drp.dpm.business.retailprice.RetailItemPriceHelperTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

public class CurrencyHelperTest {

	@Test
	void orgGetsTheBaseCurrencyOfItsCompany() {
		// Org 3101 has company 3100, whose basecurrency is 3001, so the table is
		// {baseCurrencyID=3001} and the id is 3001.
		save("bos_org", "id", 3101L, "company",
				save("bos_org", "id", 3100L, "basecurrency", save("bd_currency", "id", 3001L)));

		assertEquals(Collections.singletonMap("baseCurrencyID", 3001L), CurrencyHelper.getCurrencyAndExRateTable(3101L));
		assertEquals(3001L, CurrencyHelper.getCurrencyIdByOrg(3101L));
	}

	@Test
	void orgWithoutCompanyOrBaseCurrencyGetsNone() {
		save("bos_org", "id", 3201L, "company", save("bos_org", "id", 3200L));
		save("bos_org", "id", 3202L);

		// Org 0 is never saved, 3201's company 3200 has no basecurrency, and 3202 has no company;
		// each must give a null table and currency id 0.
		for (long orgId : new long[] { 0L, 3201L, 3202L }) {
			assertNull(CurrencyHelper.getCurrencyAndExRateTable(orgId));
			assertEquals(0L, CurrencyHelper.getCurrencyIdByOrg(orgId));
		}
	}
}
