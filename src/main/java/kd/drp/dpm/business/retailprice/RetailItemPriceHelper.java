/*
 * Distributes a headquarters retail price list to stores and withdraws those distributions.
 * Distribution loads the source list and the selected stores. For each store it requires a
 * matching currency, a non-empty sale catalogue and an overlap with the priced items. It then
 * builds and saves a store price list holding only the overlapping detail rows, and flags the
 * source's use-range rows for the stores that succeeded. Cancellation finds the store lists
 * created from the source, deletes those not in audited status "C", and clears the flag on the
 * matching source rows. Query helpers split the source's enabled use-range rows by that flag.
 */
package kd.drp.dpm.business.retailprice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.dpm.common.retailprice.vo.DistributeOpResult;
import kd.drp.dpm.common.util.CommonUtil;

/**
 * @Title: 商品门店价目表相关逻辑类 
 *
 */
public class RetailItemPriceHelper {

	/** 扩展价类型 */
	private static String[] PRICE_TYPES = new String[] { "rpcheckbox",
			"fpcheckbox", "upcheckbox", "mpcheckbox", "spcheckbox",
			"p1checkbox", "p2checkbox", "p3checkbox", "p4checkbox",
			"p5checkbox" };

	/**门店*/
	private static final String KEY_MDR_CUSTOMER = "mdr_customer";

	private static final String NAME = "name";

	/**
	 * The store list is saved through this operation key via executeOperate, while the source bill
	 * is written back with SaveServiceHelper.update.
	 */
	private static final String OP_SAVE = "save";

	private static Log logger = LogFactory.getLog(RetailItemPriceHelper.class);

	/**
	 * 商品价目表分配到门店
	 *
	 * @param pkValue
	 *            价目表主键Id
	 * @param branchList
	 *            待分配门店主键列表
	 * @return 分配结果
	 */
	public static List<DistributeOpResult> distributeItemPriceToBranches(
			Object pkValue, List<Object> branchList) {
		// Holds one entry per loaded store in load order, or a single failure entry when an early
		// check stops the run.
		List<DistributeOpResult> resultList = new ArrayList<DistributeOpResult>(
				16);
		// A null or empty selection returns one failure entry and leaves all data untouched.
		if (branchList == null || branchList.size() == 0) {
			resultList.add(new DistributeOpResult(false, "分配渠道数据有误，请检查是否已选择了分配渠道。"));
			return resultList;
		}
		// 获取待分发的价目表
		DynamicObject distributeObj = BusinessDataServiceHelper.loadSingleFromCache(pkValue,
				"dpm_retailpricelist");
		if (distributeObj == null) {
			resultList.add(new DistributeOpResult(false, "价目表数据有误，请检查是否已被删除。"));
			return resultList;
		}
		if (resultList.size() > 0) {
			return resultList;
		}
		// seq is only used for row numbers in buildNewRetailPrice errors. It is incremented on
		// every path, so the third loaded store always gets 3, even if the first two failed.
		int seq = 1;
		// Only the primary keys collected here get hasdistributed set on the source bill.
		List<Object> successBranches = new ArrayList<>(branchList.size());
		DynamicObject mdrCustomer = null;
		DistributeOpResult result = null;
		// An empty mdr_customer object is created only to get the entity type needed for the bulk
		// load.
		IDataEntityType dataEntityType = BusinessDataServiceHelper.newDynamicObject(KEY_MDR_CUSTOMER).getDataEntityType();
		// The loop walks this loaded array rather than branchList, so result entries follow the
		// loaded stores.
		DynamicObject[] mdrCustomers = BusinessDataServiceHelper.load(branchList.toArray(),dataEntityType);
		for (int i = 0; i < mdrCustomers.length; i++) {
			// Each store gets its own result object, so entries never share state.
			result = new DistributeOpResult();
			mdrCustomer = mdrCustomers[i];
			// 判断结算币别是否一致 如果不一致不允许分配
			if (!mdrCustomer.getDynamicObject("currency").getPkValue().equals(
					distributeObj.getDynamicObject("currency").getPkValue())) {
				// Currencies are compared by primary key, and a mismatch rejects the store before
				// its catalogue is queried.
				result.setStatus(false);
				result.setOpMessage(mdrCustomer.getString(NAME)+ "渠道结算币别与总部币别不一致，无法分配。");
				seq++;
				resultList.add(result);
				continue;
			}
			DynamicObjectCollection mdrItems = getSaleContent(mdrCustomer);
			// A store with an empty sale catalogue fails without building anything.
			if(mdrItems.size()==0){
				result.setStatus(false);
				result.setOpMessage("门店"+mdrCustomer.get(NAME)+"经营目录下无商品，分配失败");
				seq++;
				resultList.add(result);
				continue;
			}
			//从总部货品中取得门店经营目录和调整后价目的交集货品
			Set<Object> retain = getRetain(mdrItems, distributeObj);
			// retain holds the barcode ids found both in the catalogue and in the source detail
			// rows. When it is empty, no detail row would be copied, so the store fails.
			if(retain.size()==0){
				result.setStatus(false);
				result.setOpMessage("当前门店"+mdrCustomer.get(NAME)+"经营目录中的商品均不在总部价目表中，分配失败");
				seq++;
				resultList.add(result);
				continue;
			}
			// Only KDBizException is caught here, and it is what buildNewRetailPrice throws for a
			// missing store or org.
			try {
				DynamicObject newRetailPrice = buildNewRetailPrice(distributeObj,
						mdrCustomer, seq, retain);
				// 保存
				OperationResult saveOperation = OperationServiceHelper
						.executeOperate(OP_SAVE,
								"dpm_retailpricelist",
								new DynamicObject[] { newRetailPrice },
								OperateOption.create());
				// A null OperationResult falls into the success branch.
				if (saveOperation != null && !saveOperation.isSuccess()) {
					result.setStatus(false);
					result.setOpMessage(saveOperation.getMessage());
				} else {
					successBranches.add(mdrCustomer.getPkValue());
					result.setStatus(true);
					result.setOpMessage(mdrCustomer.get(NAME)+" 渠道价目表分配成功");
				}
			} catch (KDBizException exception) {
				logger.error("门店价目表保存失败", exception);
				// The exception path replaces the result with one holding only the exception text,
				// and it still reaches the add below.
				result = new DistributeOpResult(false, exception.getMessage());
			}
			seq++;
			resultList.add(result);
		}
		// Runs once, after all stores are processed, so the source bill is written at most once
		// per call.
		updateHasdistributedToSourceBill(distributeObj, successBranches, true);
		return resultList;
	}

	/**
	 * Sets hasdistributed on every source use-range row whose pricebranch key is in branches, then
	 * writes the source with SaveServiceHelper.update. A null source or empty list returns without
	 * writing. Distribution passes true and cancellation passes false.
	 */
	private static void updateHasdistributedToSourceBill(DynamicObject retailPrice, List<Object> branches,
				boolean hasdistributed) {
			if (retailPrice == null) {
				return;
			}
			if (CommonUtil.listIsEmpty(branches)) {
				return;
			}
			DynamicObjectCollection useRangeEntity = retailPrice.getDynamicObjectCollection("userangeentity");
			for (DynamicObject useRange : useRangeEntity) {
				DynamicObject branch = useRange.getDynamicObject("pricebranch");
				if (branch != null && branches.contains(branch.getPkValue())) {
					useRange.set("hasdistributed", hasdistributed);
				}
			}
			SaveServiceHelper.update(new DynamicObject[] { retailPrice });
		}

	/**
	 * 构建门店价目表数据
	 *
	 * @param dtRetailPrice
	 *            总部商品价目表（待分配）
	 * @param customer
	 *            门店
	 * @param index
	 *            行号
	 * @param retain
	 *            门店经营目录与总部价目表的交集货品
	 * @return
	 * @throws KDBizException
	 */
	private static DynamicObject buildNewRetailPrice(DynamicObject dtRetailPrice,
			DynamicObject customer, int index, Set<Object> retain) throws KDBizException {
		// index is only used in the error text; for example, seq 3 yields a "row 3" message.
		if (customer == null) {
			throw new KDBizException(
					ResManager.loadKDString(
							String.format("第%d行渠道找不到对应渠道信息，分配价目表失败。", index),
							"RetailPriceDistributePlugin_0",
							"drp-dpm-opplugin", new Object[0]));
		}
		logger.info("渠道"+customer.getString(NAME)+"构建价目表开始"+(new Date()));
		// 创建新单据
		DynamicObject bizGroup = customer
				.getDynamicObject("bizgroup");
		// bizgroup becomes both the header org and the priceorg of the single use-range row.
		if (bizGroup == null) {
			throw new KDBizException(
					ResManager.loadKDString(
							String.format("第%d行渠道对应组织有误，分配价目表失败。", index),
							"RetailPriceDistributePlugin_1",
							"drp-dpm-opplugin", new Object[0]));
		}
		// The source's billno and primary key are copied into sourcebillno and sourcebillid, and
		// cancelDistribute later finds store lists by that link.
		DynamicObject newRetailPrice = BusinessDataServiceHelper.newDynamicObject("dpm_retailpricelist");
		newRetailPrice.set("sourcebillno",
				dtRetailPrice.getString("billno"));
		newRetailPrice.set("sourcebillid", dtRetailPrice.getPkValue());
		newRetailPrice.set("department",
				dtRetailPrice.getDynamicObject("department"));
		newRetailPrice.set("org", bizGroup);
		newRetailPrice.set("channel", customer);
		newRetailPrice.set("effectdate",
				dtRetailPrice.getDate("effectdate"));
		newRetailPrice.set("invaliddate",
				dtRetailPrice.getDate("invaliddate"));
		newRetailPrice.set("currency",
				dtRetailPrice.getDynamicObject("currency"));
		newRetailPrice.set("istax", dtRetailPrice.getBoolean("istax"));
		newRetailPrice.set("useterminal",
				dtRetailPrice.getString("useterminal"));
		newRetailPrice.set("enable",
				dtRetailPrice.getString("enable"));
		// 单据状态
		newRetailPrice.set("billstatus",
				"B");
		newRetailPrice.set("comment",
				dtRetailPrice.getString("comment"));
		// Together with candistribute false, this marks the record as a distributed copy rather
		// than a source that can be distributed again.
		newRetailPrice.set("isdistributed", Boolean.TRUE);
		newRetailPrice.set("candistribute", Boolean.FALSE);
		// 单据类型
		newRetailPrice.set("billtype", getBranchBillType());
		// 创建
		newRetailPrice.set("creator",
				dtRetailPrice.getDynamicObject("creator"));
		newRetailPrice.set("createtime",
				TimeServiceHelper.now());
		newRetailPrice.set("controltype",
				"B");
		// 启用范围
		DynamicObjectCollection useRangeList = new DynamicObjectCollection();
		DynamicObjectCollection rangeList = dtRetailPrice.getDynamicObjectCollection("userangeentity");
		// The new row is built from the source entry's row type so it has the same properties.
		DynamicObject useRange = new DynamicObject(rangeList.getDynamicObjectType());
		//组织字段复制
		useRange.set("priceorg", bizGroup);
		useRange.set("pricebranch", customer);
		useRange.set("priceenable", Boolean.TRUE);
		useRange.set("hasdistributed", Boolean.TRUE);
		// The store list always carries exactly one use-range row, for this store, with seq 1.
		useRange.set("seq", 1);
		useRangeList.add(useRange);
		newRetailPrice.set("userangeentity", useRangeList);
		// 价目及加价方式
		for (String priceType : PRICE_TYPES) {
			// Each flag named in PRICE_TYPES is copied as-is from the source.
			newRetailPrice.set(priceType, dtRetailPrice.get(priceType));
		}
		// 价目明细：复制交集货品的明细行，新行不带原行主键
		DynamicObjectCollection detailList = newRetailPrice.getDynamicObjectCollection("pricedetailentity");
		for (DynamicObject detail : dtRetailPrice.getDynamicObjectCollection("pricedetailentity")) {
			// Every source row whose barcode is in retain is copied, including several rows
			// sharing one barcode.
			if (retain.contains(detail.getDynamicObject("barcode").getPkValue())) {
				DynamicObject newDetail = new DynamicObject(detail.getDataEntityType());
				// Properties are copied one by one by name onto a new object of the same type.
				for (IDataEntityProperty property : detail.getDataEntityType().getProperties()) {
					newDetail.set(property.getName(), detail.get(property.getName()));
				}
				// Clearing id stops the copy from keeping the source row's key.
				newDetail.set("id", null);
				detailList.add(newDetail);
			}
		}

		logger.info("渠道"+customer.getString(NAME)+"构建价目表结束————>"+(new Date()));

		return newRetailPrice;
	}
	/**
	 * 取得总部待分配的商品价目表数据
	 *
	 * @param pkValue
	 *            价目表主键Id
	 * @return
	 */
	public static DynamicObject getAllBranchList(Object pkValue) {
		// Loads the full source bill directly, unlike distribution, which reads it from cache.
		return BusinessDataServiceHelper.loadSingle(pkValue,"dpm_retailpricelist");
	}

	/**
	 * 分配的门店列表
	 *
	 * @param pkValue
	 * @return
	 */
	public static List<DynamicObject> getDistributedBranchList(Object pkValue) {
		// 获取总部待分配数据
		DynamicObject retailPrice = getAllBranchList(pkValue);
		// A missing source yields an empty list instead of null, in both this method and the
		// not-distributed variant.
		if (retailPrice == null) {
			return new ArrayList<DynamicObject>();
		}
		DynamicObjectCollection list = retailPrice.getDynamicObjectCollection("userangeentity");
		//  已分配的条件  1.启用状态为true  2.已分配hasdistributed为true
		return list.stream().filter(s -> s.getBoolean("priceenable") && s.getBoolean("hasdistributed")).collect(Collectors.toList());
	}

	/**
	 * 将要分配的门店列表
	 *
	 * @param pkValue
	 * @return
	 */
	public static List<DynamicObject> getNotDistributedBranchList(Object pkValue) {
		// 获取总部待分配数据
		DynamicObject retailPrice = getAllBranchList(pkValue);
		if (retailPrice == null) {
			return new ArrayList<DynamicObject>();
		}
		DynamicObjectCollection list = retailPrice.getDynamicObjectCollection("userangeentity");
		//  将要分配的条件  1.启用状态为true  2.已分配hasdistributed为false
		return list.stream().filter(s -> s.getBoolean("priceenable") && !s.getBoolean("hasdistributed")).collect(Collectors.toList());
	}

	/**
	 * 取消分配
	 *
	 * @param branches
	 *            门店列表
	 * @param sourceBillId
	 *            总部价目表主键Id
	 * @return 取消分配结果
	 */
	public static List<DistributeOpResult> cancelDistribute(List<Object> branches, Object sourceBillId) {
		//参数判断
		if (branches == null || branches.size() == 0) {
			// An empty selection is rejected with an exception, whereas distribution reports it as
			// a result entry.
			throw new KDBizException(
					ResManager.loadKDString(
							"分配门店列表为空，请重新选择后再操作",
							"RetailPriceDistributePlugin_0",
							"drp-dpm-business", new Object[0]));
		}
		// 总部待分配数据
		DynamicObject distributeObj = BusinessDataServiceHelper.loadSingle(sourceBillId,"dpm_retailpricelist");
		// 返回结果
		List<DistributeOpResult> unassignResults = new ArrayList<DistributeOpResult>(
				branches.size());

		//查询原单
		// Only store lists created from this source bill are matched.
		QFilter filter = new QFilter("channel","in",branches);
		filter.and("sourcebillid","=",sourceBillId);
		// Only id, channel and billstatus are loaded, since the audit check, the messages and the
		// deletion need nothing more.
		StringBuilder selectedProperties = new StringBuilder("id");
		selectedProperties.append(',').append("channel");
		selectedProperties.append(',').append("billstatus");
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("dpm_retailpricelist",
				selectedProperties.toString(), new QFilter[] { filter });
		// Only status "C" blocks cancellation, and every other status is deletable.
		String auditedStatus = "C";
		String billStatus = null;
		List<Object> unAuditIds = new ArrayList<>(branches.size());
		// The result object is filled, added, and then replaced at the end of each iteration so
		// entries don't alias.
		DistributeOpResult result = new DistributeOpResult();
		DynamicObject branch = null;
		//需要将原单上面该门店的已分配状态置为未分配状态
		List<Object>assignBranches=new ArrayList<>(branches.size());
		// Results follow the matched store lists: a selected store with no list gets no entry, and
		// one with two lists gets two.
		for (DynamicObject dynamicObj : dynamicObjects) {
			branch = dynamicObj.getDynamicObject("channel");
			String branchName = branch.getString(NAME);
			billStatus = dynamicObj.getString("billstatus");
			result.setBranch(branch);

			if (auditedStatus.equals(billStatus)) {
				result.setStatus(false);
				result.setOpMessage(branchName+"价目表已审核，不允许取消分配，可先进行反审核，再取消分配。");
			} else {
				result.setStatus(true);
				result.setOpMessage(branchName+"价目表取消分配成功。");
				unAuditIds.add(dynamicObj.getPkValue());
				assignBranches.add(branch.getPkValue());
			}
			unassignResults.add(result);
			result = new DistributeOpResult();
		}
		// 删除未审核的门店价目表
		if (unAuditIds.size() > 0) {
			// Unaudited lists are deleted by id, then only their stores are flagged false on the
			// source. Stores with audited lists keep hasdistributed true.
			filter = new QFilter("id","in",unAuditIds);
			DeleteServiceHelper.delete("dpm_retailpricelist",
					new QFilter[] { filter });
			//更新原单的状态
			updateHasdistributedToSourceBill(distributeObj, assignBranches, false);
		}
		return unassignResults;
	}

	/**
	 * 获取渠道价目表单据类型
	 *
	 * @return
	 */
	public static DynamicObject getBranchBillType() {
		// Loads one fixed bill type record by primary key, and that record is set as billtype on
		// every built store list.
		return BusinessDataServiceHelper.loadSingle("920289759207803904", "bos_billtype");
	}

	/**
	 * 求交集货品
	 * @param mdrItems
	 * @param distributeObj
	 * @return
	 */
	public static Set<Object> getRetain(DynamicObjectCollection mdrItems, DynamicObject distributeObj) {
		// The intersection is taken in place on the catalogue set, and both sets are sized from
		// the catalogue count.
		Set<Object> mdrItemIds = new HashSet<>(mdrItems.size());
		Set<Object> priceDetailItemIds = new HashSet<>(mdrItems.size());
		//经营目录
		mdrItems.stream().forEach(e->mdrItemIds.add(e.get("barcode.Id")));
		//总部待分配商品价目表
		DynamicObjectCollection priceDetails = distributeObj.getDynamicObjectCollection("pricedetailentity");
		// The source's detail rows contribute their barcode primary keys.
		priceDetails.stream().forEach(e->priceDetailItemIds.add(e.getDynamicObject("barcode").getPkValue()));
		//求交集
		mdrItemIds.retainAll(priceDetailItemIds);
		// Worked example: a catalogue of {A,B,C} and price rows of {B,C,D} return {B,C}.
		return mdrItemIds;
	}

	/**
	 * 获取门店经营目录下的商品
	 * @param mdrCustomer
	 * @return
	 */
	public static DynamicObjectCollection getSaleContent(DynamicObject mdrCustomer) {
		//经营目录与渠道档案反关联
		QFilter filter=new QFilter("customerid.id","=",mdrCustomer.getPkValue());
		// Sale-catalogue rows linked to the store through customerid are queried, selecting only
		// barcode.Id, the key getRetain reads.
		return QueryServiceHelper.query("dbd_itemsale_content", "barcode.Id", new QFilter[] { filter });
	}
}
