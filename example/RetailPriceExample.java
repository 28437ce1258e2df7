/*
 * Builds a small data set (two currencies, a company whose base currency is CNY, a sales org under
 * it, four stores with catalogue rows) and an audited price list RP-0001 in CNY priced for tea and
 * rice. It then prints what RetailItemPriceHelper and CurrencyHelper return for that data.
 * Distribution runs before the store lists are loaded and the branch lists printed, and cancelling
 * runs after, since both read what distribution saved. object builds an unsaved entity from
 * name-value pairs; save also stores it so later loads by id find it.
 */
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.dpm.business.currencyhelper.CurrencyHelper;
import kd.drp.dpm.business.retailprice.RetailItemPriceHelper;
import kd.drp.dpm.common.retailprice.vo.DistributeOpResult;

/**
 * Example start: saves a small data set on the stand-in host, as the host would, and runs every job.
 */
public class RetailPriceExample {

	public static void main(String[] args) {
		DynamicObject cny = save("bd_currency", "id", 1L, "name", "CNY");
		DynamicObject usd = save("bd_currency", "id", 2L, "name", "USD");
		// The bill type is saved under this id so getBranchBillType can load it and print its name
		// below.
		save("bos_billtype", "id", 920289759207803904L, "name", "Store price list");
		DynamicObject company = save("bos_org", "id", 100L, "name", "Company", "basecurrency", cny);
		DynamicObject org = save("bos_org", "id", 101L, "name", "Sales org", "company", company);
		// Barcodes are built but never saved; catalogue rows and price details only hold them as
		// references.
		DynamicObject tea = object("bd_barcode", "id", 201L);
		DynamicObject rice = object("bd_barcode", "id", 202L);
		DynamicObject salt = object("bd_barcode", "id", 203L);
		DynamicObject storeA = save("mdr_customer", "id", 11L, "name", "Store A", "currency", cny, "bizgroup", org);
		// Store B is in USD while RP-0001 is in CNY, the case the tests expect to be refused for a
		// currency mismatch.
		DynamicObject storeB = save("mdr_customer", "id", 12L, "name", "Store B (USD)", "currency", usd, "bizgroup", org);
		DynamicObject storeC = save("mdr_customer", "id", 13L, "name", "Store C (empty catalogue)", "currency", cny,
				"bizgroup", org);
		DynamicObject storeD = save("mdr_customer", "id", 14L, "name", "Store D (no shared item)", "currency", cny,
				"bizgroup", org);
		// Catalogues: A stocks tea and salt, B tea, D salt, C nothing; of these only tea is also
		// priced in RP-0001, so only tea can reach a store list.
		save("dbd_itemsale_content", "id", 301L, "customerid", storeA, "barcode", tea);
		save("dbd_itemsale_content", "id", 302L, "customerid", storeA, "barcode", salt);
		save("dbd_itemsale_content", "id", 303L, "customerid", storeB, "barcode", tea);
		save("dbd_itemsale_content", "id", 304L, "customerid", storeD, "barcode", salt);
		DynamicObject priceList = object("dpm_retailpricelist", "id", 500L, "billno", "RP-0001", "currency", cny,
				"billstatus", "C");
		// Rows added to these collections belong to priceList, so the single update below saves
		// them together with the head.
		DynamicObjectCollection details = priceList.getDynamicObjectCollection("pricedetailentity");
		details.add(object("pricedetailentity", "barcode", tea, "price", 12.5));
		details.add(object("pricedetailentity", "barcode", rice, "price", 30.0));
		DynamicObjectCollection ranges = priceList.getDynamicObjectCollection("userangeentity");
		for (DynamicObject store : new DynamicObject[] { storeA, storeB, storeC, storeD }) {
			// Every store starts enabled and not yet distributed; distribution is expected to set
			// hasdistributed only on the rows of stores that succeed.
			ranges.add(object("userangeentity", "pricebranch", store, "priceenable", true, "hasdistributed", false));
		}
		SaveServiceHelper.update(new DynamicObject[] { priceList });

		System.out.println("Bill type of store price lists: " + RetailItemPriceHelper.getBranchBillType().getString("name"));
		DynamicObjectCollection catalogue = RetailItemPriceHelper.getSaleContent(storeA);
		// getRetain gives the catalogue barcode ids that RP-0001 also prices: A has 201 and 203,
		// the list has 201 and 202, so the shared set is [201].
		System.out.println("Store A catalogue: " + catalogue.size() + " items, shared with RP-0001: "
				+ RetailItemPriceHelper.getRetain(catalogue, priceList));

		System.out.println("Distribute RP-0001 to stores 11-14:");
		// Expected outcomes in request order: 11 succeeds, 12 fails on currency, 13 on an empty
		// catalogue, 14 because none of its items are in the list.
		printResults(RetailItemPriceHelper.distributeItemPriceToBranches(500L, Arrays.asList(11L, 12L, 13L, 14L)));
		// Store lists point back to their source through sourcebillid, so only store A's list is
		// expected here, printing [201=12.5].
		for (DynamicObject storeList : BusinessDataServiceHelper.load("dpm_retailpricelist", "id",
				new QFilter[] { new QFilter("sourcebillid", "=", 500L) })) {
			System.out.println("  " + storeList.getString("channel.name") + " list prices: "
					+ storeList.getDynamicObjectCollection("pricedetailentity").stream()
							.map(row -> row.get("barcode.id") + "=" + row.get("price")).collect(Collectors.toList()));
		}
		// Expected to show Store A as distributed and B, C, D as still to distribute, since all
		// four rows are enabled.
		printBranches();
		System.out.println("Cancel the distribution to store 11:");
		// Store A's new list is unaudited, so cancelling is expected to succeed, delete it and
		// move A back to the to-distribute side.
		printResults(RetailItemPriceHelper.cancelDistribute(Arrays.asList(11L), 500L));
		printBranches();

		// Org 101 has no base currency of its own; it is read through its company 100, whose
		// basecurrency is cny, giving 1.
		System.out.println("Base currency of org 101: " + CurrencyHelper.getCurrencyIdByOrg(101L));
		System.out.println("Accounting info of org 101: " + CurrencyHelper.getCurrencyAndExRateTable(101L));
		// Org 0 was never saved, so the tests expect null here and 0 from getCurrencyIdByOrg.
		System.out.println("Accounting info of org 0: " + CurrencyHelper.getCurrencyAndExRateTable(0L));
	}

	private static void printResults(List<DistributeOpResult> results) {
		for (DistributeOpResult result : results) {
			System.out.println("  " + (result.isStatus() ? "ok" : "failed") + ": " + result.getOpMessage());
		}
	}

	private static void printBranches() {
		System.out.println("Distributed: " + names(RetailItemPriceHelper.getDistributedBranchList(500L))
				+ "; to distribute: " + names(RetailItemPriceHelper.getNotDistributedBranchList(500L)));
	}

	private static List<String> names(List<DynamicObject> rows) {
		// The dotted path follows the pricebranch reference to the store's name.
		return rows.stream().map(row -> row.getString("pricebranch.name")).collect(Collectors.toList());
	}

	private static DynamicObject object(String entity, Object... values) {
		DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
		// values must alternate a String name and its value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name, and a non-String name throws
		// ClassCastException.
		for (int i = 0; i < values.length; i += 2) {
			object.set((String) values[i], values[i + 1]);
		}
		return object;
	}

	/**
	 * The saved object is returned so it can serve directly as a reference value in later pairs.
	 */
	private static DynamicObject save(String entity, Object... values) {
		DynamicObject object = object(entity, values);
		SaveServiceHelper.update(new DynamicObject[] { object });
		return object;
	}
}
