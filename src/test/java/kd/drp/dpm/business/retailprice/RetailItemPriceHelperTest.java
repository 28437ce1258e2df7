/*
 * Checks distributing a head-office price list to stores, cancelling it, and splitting its
 * use-range rows, against data saved once in saveStores. Stores A to F each exercise one outcome:
 * A and B share tea with the list, C is in USD, D has an empty catalogue, E stocks only salt
 * (which the list does not price), and F has no bizgroup. Each test uses its own price-list id so
 * their store lists don't mix, while stores and items are shared. object and save also serve
 * CurrencyHelperTest.
 */
package kd.drp.dpm.business.retailprice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.dpm.common.retailprice.vo.DistributeOpResult;

public class RetailItemPriceHelperTest {

	private static DynamicObject cny;
	private static DynamicObject org;
	private static DynamicObject tea;
	private static DynamicObject storeA;
	private static DynamicObject storeB;

	@BeforeAll
	static void saveStores() {
		cny = save("bd_currency", "id", 1001L);
		DynamicObject usd = save("bd_currency", "id", 1002L);
		// Saved under the id that getBranchBillType is expected to load; store lists must carry
		// this billtype.
		save("bos_billtype", "id", 920289759207803904L);
		org = save("bos_org", "id", 1101L);
		tea = object("bd_barcode", "id", 1201L);
		DynamicObject salt = object("bd_barcode", "id", 1202L);
		storeA = store(1011L, "A", cny, org, tea, salt);
		storeB = store(1012L, "B", cny, org, tea);
		store(1013L, "C", usd, org, tea);
		store(1014L, "D", cny, org);
		store(1015L, "E", cny, org, salt);
		// Store F has a null bizgroup, the case expected to fail with the org error for its row
		// number.
		store(1016L, "F", cny, null, tea);
	}

	@Test
	void distributeSavesAStoreListPerGoodStoreAndRefusesTheOthers() {
		// One enabled use-range row per store, in the same A-to-F order as the id list passed
		// below.
		DynamicObject source = priceList(2001L, 1011L, 1012L, 1013L, 1014L, 1015L, 1016L);
		List<DistributeOpResult> results = RetailItemPriceHelper.distributeItemPriceToBranches(2001L,
				Arrays.asList(1011L, 1012L, 1013L, 1014L, 1015L, 1016L));

		// Results come in request order, one per store: A and B succeed, then the currency,
		// empty-catalogue, no-shared-item and row-6 org failures.
		assertEquals(Arrays.asList("A 渠道价目表分配成功", "B 渠道价目表分配成功", "C渠道结算币别与总部币别不一致，无法分配。",
				"门店D经营目录下无商品，分配失败", "当前门店E经营目录中的商品均不在总部价目表中，分配失败", "第6行渠道对应组织有误，分配价目表失败。"),
				results.stream().map(DistributeOpResult::getOpMessage).collect(Collectors.toList()));
		assertEquals(Arrays.asList(true, true, false, false, false, false),
				results.stream().map(DistributeOpResult::isStatus).collect(Collectors.toList()));
		// Only A and B get a store list; indexing by i assumes they come back in A, B order.
		DynamicObject[] copies = storeLists(2001L);
		assertEquals(2, copies.length);
		for (int i = 0; i < copies.length; i++) {
			DynamicObjectCollection details = copies[i].getDynamicObjectCollection("pricedetailentity");
			// Each copy belongs to its store (1011 + i), keeps cny, records RP-2001 as its source,
			// takes the store's bizgroup as org, status B and the store bill type, and holds one
			// use-range row and one detail: tea at 12.5, since item 1203 is in no catalogue.
			assertEquals(Arrays.asList(1011L + i, cny, "RP-2001", org, "B", 920289759207803904L, 1, 1, tea, 12.5),
					Arrays.asList(copies[i].get("channel.id"), copies[i].get("currency"),
							copies[i].get("sourcebillno"), copies[i].get("org"), copies[i].get("billstatus"),
							copies[i].get("billtype.id"), copies[i].getDynamicObjectCollection("userangeentity").size(),
							details.size(), details.get(0).get("barcode"), details.get(0).get("price")));
		}
		// The flags are read on the saved source object, and only the rows of A and B must be
		// marked distributed.
		assertEquals(Arrays.asList(true, true, false, false, false, false), distributedFlags(source));
	}

	@Test
	void distributeRefusesAnEmptyStoreListAndAMissingPriceList() {
		// An empty store list and an unknown list id 9999 must each yield exactly one failed
		// result instead of an exception.
		List<DistributeOpResult> empty = RetailItemPriceHelper.distributeItemPriceToBranches(2002L,
				Collections.emptyList());
		List<DistributeOpResult> missing = RetailItemPriceHelper.distributeItemPriceToBranches(9999L,
				Arrays.asList(1011L));

		assertEquals(Arrays.asList(false, "分配渠道数据有误，请检查是否已选择了分配渠道。", false, "价目表数据有误，请检查是否已被删除。"),
				Arrays.asList(empty.get(0).isStatus(), empty.get(0).getOpMessage(), missing.get(0).isStatus(),
						missing.get(0).getOpMessage()));
		assertEquals(2, empty.size() + missing.size());
	}

	@Test
	void cancelDeletesUnauditedStoreListsAndKeepsAuditedOnes() {
		DynamicObject source = priceList(2003L, 1011L, 1012L);
		RetailItemPriceHelper.distributeItemPriceToBranches(2003L, Arrays.asList(1011L, 1012L));
		// A second list, 2006, is also distributed to store A to show that cancelling 2003 leaves
		// other sources' store lists alone.
		priceList(2006L, 1011L);
		RetailItemPriceHelper.distributeItemPriceToBranches(2006L, Arrays.asList(1011L));
		// Index 1 is store B's list; setting status C and saving it makes it audited, which
		// cancelling must refuse.
		DynamicObject audited = storeLists(2003L)[1];
		audited.set("billstatus", "C");
		SaveServiceHelper.update(new DynamicObject[] { audited });

		List<DistributeOpResult> results = RetailItemPriceHelper.cancelDistribute(Arrays.asList(1011L, 1012L), 2003L);

		assertEquals(Arrays.asList("A价目表取消分配成功。", "B价目表已审核，不允许取消分配，可先进行反审核，再取消分配。"),
				results.stream().map(DistributeOpResult::getOpMessage).collect(Collectors.toList()));
		// Only B's audited list remains for source 2003, while the count on 2006 confirms its A
		// list survived.
		assertEquals(Arrays.asList(audited), Arrays.asList(storeLists(2003L)));
		assertEquals(1, storeLists(2006L).length);
		assertEquals(Arrays.asList(false, true), distributedFlags(source));
		// Unlike distribute, cancelling with no stores throws KDBizException instead of returning
		// a failed result.
		assertThrows(KDBizException.class,
				() -> RetailItemPriceHelper.cancelDistribute(Collections.emptyList(), 2003L));
	}

	@Test
	void branchListsSplitEnabledRowsByDistributedFlag() {
		DynamicObject source = priceList(2004L, 1011L, 1012L, 1013L);
		// Row 0 (A) is marked distributed and row 2 (C) disabled on the saved object without
		// another save; the assertions expect the helper to see these changes.
		source.getDynamicObjectCollection("userangeentity").get(0).set("hasdistributed", true);
		source.getDynamicObjectCollection("userangeentity").get(2).set("priceenable", false);

		// A counts as distributed and B as not; C appears in neither list because it is disabled,
		// and an unknown id gives empty lists, not an exception.
		assertEquals(Arrays.asList(storeA), branches(RetailItemPriceHelper.getDistributedBranchList(2004L)));
		assertEquals(Arrays.asList(storeB), branches(RetailItemPriceHelper.getNotDistributedBranchList(2004L)));
		assertEquals(0, RetailItemPriceHelper.getDistributedBranchList(9999L).size());
		assertEquals(0, RetailItemPriceHelper.getNotDistributedBranchList(9999L).size());
	}

	@Test
	void retainKeepsTheCatalogueItemsOfThePriceList() {
		// Store A's catalogue holds tea and salt, and list 2005 prices tea and 1203, so only tea
		// id 1201 is retained.
		assertEquals(2, RetailItemPriceHelper.getSaleContent(storeA).size());
		assertEquals(Collections.singleton(1201L),
				RetailItemPriceHelper.getRetain(RetailItemPriceHelper.getSaleContent(storeA), priceList(2005L)));
	}

	@Test
	void branchBillTypeIsTheStorePriceListType() {
		assertEquals(920289759207803904L, RetailItemPriceHelper.getBranchBillType().getPkValue());
	}

	/**
	 * Saves a head-office price list in cny priced for tea and for an item in no catalogue, with one enabled
	 * use-range row per store.
	 */
	private static DynamicObject priceList(long id, Long... storeIds) {
		// The billno is derived from the id, for example RP-2001, which the distribution test
		// expects as sourcebillno.
		DynamicObject priceList = object("dpm_retailpricelist", "id", id, "billno", "RP-" + id, "currency", cny);
		DynamicObjectCollection details = priceList.getDynamicObjectCollection("pricedetailentity");
		details.add(object("pricedetailentity", "barcode", tea, "price", 12.5));
		details.add(object("pricedetailentity", "barcode", object("bd_barcode", "id", 1203L), "price", 30.0));
		for (Long storeId : storeIds) {
			// Stores are loaded by id, so they must already be saved, which saveStores does before
			// any test.
			priceList.getDynamicObjectCollection("userangeentity").add(object("userangeentity", "pricebranch",
					BusinessDataServiceHelper.loadSingle(storeId, "mdr_customer"), "priceenable", true));
		}
		SaveServiceHelper.update(new DynamicObject[] { priceList });
		return priceList;
	}

	private static DynamicObject store(long id, String name, DynamicObject currency, DynamicObject bizGroup,
			DynamicObject... items) {
		DynamicObject store = save("mdr_customer", "id", id, "name", name, "currency", currency, "bizgroup", bizGroup);
		for (DynamicObject item : items) {
			// Catalogue row ids combine store and item, for example 1011 * 10000 + 1201 =
			// 10111201, so each store-item pair gets its own id; the item's pk must be a Long.
			save("dbd_itemsale_content", "id", id * 10000 + (Long) item.getPkValue(), "customerid", store,
					"barcode", item);
		}
		return store;
	}

	private static DynamicObject[] storeLists(long sourceId) {
		// Store lists are found through their sourcebillid, the id of the price list they were
		// distributed from.
		return BusinessDataServiceHelper.load("dpm_retailpricelist", "id",
				new QFilter[] { new QFilter("sourcebillid", "=", sourceId) });
	}

	private static List<Boolean> distributedFlags(DynamicObject source) {
		return source.getDynamicObjectCollection("userangeentity").stream()
				.map(row -> row.getBoolean("hasdistributed")).collect(Collectors.toList());
	}

	private static List<DynamicObject> branches(List<DynamicObject> rows) {
		return rows.stream().map(row -> row.getDynamicObject("pricebranch")).collect(Collectors.toList());
	}

	/**
	 * Package-private because only tests in this package build unsaved objects.
	 */
	static DynamicObject object(String entity, Object... values) {
		DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
		for (int i = 0; i < values.length; i += 2) {
			object.set((String) values[i], values[i + 1]);
		}
		return object;
	}

	/** Saves an object of the entity with the given name and value pairs. */
	public static DynamicObject save(String entity, Object... values) {
		DynamicObject object = object(entity, values);
		SaveServiceHelper.update(new DynamicObject[] { object });
		return object;
	}
}
