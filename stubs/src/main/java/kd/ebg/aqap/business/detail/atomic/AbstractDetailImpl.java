/*
 * Stand-in for the host's base of a detail query: repeats the round trip page after page while the
 * service supports paging and has not set the last page, and returns the rows of all pages.
 */
package kd.ebg.aqap.business.detail.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractDetailImpl {
    private String currentPage;
    private boolean lastPage;

    public abstract String pack(BankDetailRequest request);

    public abstract void configFactory(ConnectionFactory factory);

    public abstract EBBankDetailResponse parse(BankDetailRequest request, String response);

    public boolean isSupportPage() {
        return false;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        currentPage = null;
        lastPage = false;
        List<DetailInfo> details = new ArrayList<>();
        do {
            String response = ConnectionFactory.exchange(pack(request), this::configFactory);
            details.addAll(parse(request, response).getDetails());
        } while (isSupportPage() && !lastPage);
        return new EBBankDetailResponse(details);
    }
}
