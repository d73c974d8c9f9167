/*
 * Queries an account's transaction details from the bank one page at a time. buildRequestBody
 * turns the request into JSON, pack passes it to KbankDcSender for encryption, and configFactory
 * sets the endpoint and the H020003 business code. parse decrypts the reply, checks the error code
 * and maps each row to a DetailInfo. Paging state is shared through getCurrentPage, setCurrentPage
 * and setLastPage: parse either moves the page number forward or marks the last page, and the next
 * buildRequestBody sends that page number.
 */
package kd.ebg.aqap.banks.kbank.dc.service.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.kbank.dc.Constants;
import kd.ebg.aqap.banks.kbank.dc.service.common.KbankDcSender;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 开泰银行 — 账户交易明细查询（H020003）。
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public boolean isSupportPage() {
        return true;
    }

    private String buildRequestBody(BankDetailRequest request) {
        String accNo = request.getAcnt().getAccNo();

        JSONObject req = new JSONObject();
        req.put("accountNo", accNo);
        req.put("currencyType", request.getBankCurrency());
        req.put("branchNo", BankBusinessConfig.getBranchNo(accNo));
        req.put("beginDate", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        req.put("endDate", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // A null page number becomes "0", so the first request always asks for page 0, the same
        // default parse uses when it increments.
        req.put("currentPage", getCurrentPage() == null ? "0" : getCurrentPage());
        req.put("pageSize", String.valueOf(Constants.DETAIL_PAGE_SIZE));
        return req.toJSONString();
    }

    @Override
    public String pack(BankDetailRequest request) {
        String plainBody = buildRequestBody(request);
        return KbankDcSender.wrapEncrypted(plainBody);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Constants.REQUEST_URI);
        KbankDcSender.setRequestHeaders(factory, Constants.BIZ_CODE_DETAIL);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        // Decryption must come first because the error code and data are read from the plain JSON.
        responseStr = KbankDcSender.decryptResponseData(responseStr);

        JSONObject rsp = JSONObject.parseObject(responseStr);

        String ec = rsp.getString("ec");
        if (!Constants.EC_SUCCESS.equals(ec)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("明细查询失败，错误码：%1$s，错误信息：%2$s。",
                            "DetailImpl_1", Constants.MODULE), ec, rsp.getString("em")));
        }

        // The data field may come back as a JSON string or as an object, and both forms are parsed
        // into the same JSONObject.
        Object dataObj = rsp.get("data");
        JSONObject data;
        if (dataObj instanceof String) {
            data = JSONObject.parseObject((String) dataObj);
        } else {
            data = rsp.getJSONObject("data");
        }

        JSONArray businessList = data == null ? null : data.getJSONArray("businessList");
        // An empty or missing list ends paging. This also covers a final page that held exactly 20
        // rows: the extra request then gets no rows and stops here.
        if (businessList == null || businessList.isEmpty()) {
            setLastPage(true);
            return new EBBankDetailResponse(Collections.emptyList());
        }

        // A short page is the last one. A full page moves the page number on, for example "0" with
        // 20 rows becomes "1", and if page "1" then returns 7 rows, paging stops.
        if (businessList.size() < Constants.DETAIL_PAGE_SIZE) {
            setLastPage(true);
        } else {
            int nextPage = Integer.parseInt(getCurrentPage() == null ? "0" : getCurrentPage()) + 1;
            setCurrentPage(String.valueOf(nextPage));
        }

        List<DetailInfo> list = new ArrayList<>(1);
        for (int i = 0; i < businessList.size(); i++) {
            JSONObject row = businessList.getJSONObject(i);

            String transferDate = row.getString("transferDate");
            DetailInfo detail = new DetailInfo();

            // Rows carry only a date in yyyy-MM-dd form, unlike the yyyyMMdd dates sent in the
            // request, so the transaction time is set to midnight of that day.
            LocalDate date = LocalDate.parse(transferDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            detail.setTransDate(date);
            detail.setTransTime(LocalDateTime.of(date, LocalTime.MIDNIGHT));

            parseDrCr(detail, row);

            detail.setOppAccNo(row.getString("recAccountNo"));
            detail.setOppAccName(row.getString("recAccountName"));
            detail.setBalance(row.getBigDecimal("accountBalance"));

            detail.setExplanation(row.getString("remark1"));

            // The raw row JSON is kept with the detail, so fields not mapped here are still
            // available.
            detail.setJsonMap(row.toJSONString());

            list.add(detail);
        }

        return new EBBankDetailResponse(list);
    }

    /**
     * Debit takes precedence: a non-empty drAmount sets debit to that value and credit to zero.
     * Only when drAmount is empty is crAmount used, the other way round. If both are empty,
     * neither amount is set.
     */
    private void parseDrCr(DetailInfo detail, JSONObject row) {
        String drAmountStr = row.getString("drAmount");
        String crAmountStr = row.getString("crAmount");

        if (StringUtils.isNotEmpty(drAmountStr)) {
            detail.setDebitAmount(new BigDecimal(drAmountStr));
            detail.setCreditAmount(BigDecimal.ZERO);
        } else if (StringUtils.isNotEmpty(crAmountStr)) {
            detail.setCreditAmount(new BigDecimal(crAmountStr));
            detail.setDebitAmount(BigDecimal.ZERO);
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return Constants.BIZ_CODE_DETAIL;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户明细查询", "DetailImpl_0", Constants.MODULE);
    }
}
