/*
 * Drives the KBANK_DC plug-in's login, balance, detail, payment routing, payment and payment-query
 * services through HostExample, against a BankServer started afresh for every test. The fields
 * settings, bank and metaData are filled in startBankAndHost before each test, and the tests read
 * or change them. Several tests also write straight into the shared request context through
 * RequestContextUtils, such as bank parameters or per-account properties, and then expect the bank
 * to refuse. Some tests call a service's parse with a reply built by bank.ok, so no round trip is
 * made.
 */
package kd.ebg.aqap.banks.kbank.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import kd.ebg.aqap.banks.kbank.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.kbank.dc.service.common.KbankDcSender;
import kd.ebg.aqap.banks.kbank.dc.service.login.LoginImpl;
import kd.ebg.aqap.banks.kbank.dc.service.payment.PayImpl;
import kd.ebg.aqap.banks.kbank.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.kbank.dc.service.payment.QueryPayImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.BankServer;
import stubs.HostExample;

/** The jobs of shared/jobs.md, run as the host example joins the plug-in, against the bank stand-in. */
class KbankDcJobsTest {
    /**
     * JUnit gives each test a new empty directory, passed on as the keyDir setting. The login test
     * reads and rewrites the bankPublicKey file it finds there.
     */
    @TempDir
    Path keyDir;
    private Properties settings;
    private BankServer bank;
    private FBEMetaDataTemplate metaData;

    /**
     * Both ports are set to 0 before start and replaced afterwards with bank.bankPort() and
     * bank.signPort(). HostExample.init must come last so the plug-in is configured with the ports
     * the server actually uses.
     */
    @BeforeEach
    void startBankAndHost() throws IOException {
        settings = HostExample.settings("stubs/kbank.properties");
        settings.setProperty("keyDir", keyDir.toString());
        settings.setProperty("bank.port", "0");
        settings.setProperty("signPort", "0");
        bank = new BankServer(settings);
        bank.start();
        settings.setProperty("bank.port", String.valueOf(bank.bankPort()));
        settings.setProperty("signPort", String.valueOf(bank.signPort()));
        metaData = HostExample.init(settings);
    }

    /**
     * Stopping here lets the next test start its own server, whose accounts and payments are not
     * affected by earlier tests.
     */
    @AfterEach
    void stopBank() {
        bank.stop();
    }

    /**
     * Reads a JSON file as UTF-8, relative to the working directory, and turns it into PaymentInfo
     * objects through HostExample.payments.
     */
    private static List<PaymentInfo> payments(String file) throws IOException {
        return HostExample.payments(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    /**
     * signPort is removed and signProtocol is set to HTTPS, yet the context afterwards holds 9001
     * and HTTP. So those values come from what the plug-in declares, not from these settings. The
     * unique-rule keys are compared as ordered arrays, so their declaration order matters as well
     * as their names.
     */
    @Test
    void hostBuildsItsContextFromWhatThePluginDeclares() throws IOException {
        settings.remove("signPort");
        settings.setProperty("signProtocol", "HTTPS");
        FBEMetaDataTemplate declared = HostExample.init(settings);

        assertEquals("KBANK_DC", declared.getBankVersionID());
        assertEquals(5, declared.getBizImplClasses().size());
        assertEquals("9001", RequestContextUtils.getBankParameterValue("signPort"));
        assertEquals("HTTP", RequestContextUtils.getBankParameterValue("signProtocol"));
        assertEquals("KB2026000001", BankBusinessConfig.getLoginNumber());
        assertEquals("SH0", BankBusinessConfig.getBranchNo("6001001"));
        assertEquals("BJ0", BankBusinessConfig.getBranchNo("6001002"));
        assertEquals(Arrays.asList("accNo", "trDate", "amt", "drcrFlag", "orderFlowNo", "transferType"),
                Arrays.asList(declared.getDetailUniqueRule().keySet().toArray()));
    }

    /**
     * The second login reads the same key back after it has been re-encoded as a compressed point
     * on the sm2p256v1 curve (getEncoded(true)) and stored again in Base64. Re-running init makes
     * the plug-in load the rewritten file, so both logins must yield a non-empty token.
     */
    @Test
    void loginReturnsTheBanksTokenAlsoWithACompressedBankKey() throws IOException {
        assertFalse(new LoginImpl().doBiz().isEmpty());

        Path key = keyDir.resolve("bankPublicKey");
        ECPoint point = GMNamedCurves.getByName("sm2p256v1").getCurve()
                .decodePoint(Base64.getDecoder().decode(Files.readAllBytes(key)));
        Files.write(key, Base64.getEncoder().encode(point.getEncoded(true)));
        HostExample.init(settings);
        assertFalse(new LoginImpl().doBiz().isEmpty());
    }

    /**
     * A wrong loginPassword in the bank parameters makes the bank answer with code 1001, and that
     * code must appear in the exception message. A reply with ec 0 but no token must still be
     * refused by parse.
     */
    @Test
    void loginIsRefusedForAWrongPasswordAndAnEmptyToken() {
        RequestContextUtils.getRequestContext().getBankParameters().put("loginPassword", "wrong");
        assertTrue(assertThrows(RuntimeException.class, () -> new LoginImpl().doBiz()).getMessage().contains("1001"));
        assertTrue(assertThrows(RuntimeException.class, () -> new LoginImpl().parse("{\"ec\":\"0\"}"))
                .getMessage().contains("Token为空"));
    }

    @Test
    void balanceOfAnAccount() {
        BalanceInfo balance = HostExample.balance(metaData, "6001002", "CNY").get(0);

        assertEquals("6001002", balance.getBankAcnt().getAccNo());
        assertEquals(new BigDecimal("1200.00"), balance.getCurrentBalance());
        assertEquals(new BigDecimal("1200.00"), balance.getAvailableBalance());
        assertEquals("CNY", balance.getBankCurrency());
    }

    /**
     * The reply has balance 500 and AvailableBalance 480, and parse must give 480 as the available
     * balance. The reply has no currency, so CNY comes from the request. The property key
     * branchNo.6001001 holds a per-account value; giving it BJ0, the branch that belongs to
     * 6001002, makes the bank refuse with code 2002.
     */
    @Test
    void balanceFallsBackToAvailableBalanceAndIsRefusedForAnotherAccountsBranch() {
        BankAcnt acnt = new BankAcnt("6001001");
        BankBalanceRequest request = new BankBalanceRequest(acnt, "CNY", Collections.singletonList(acnt));
        String reply = bank.ok("{\"accountNo\":\"6001001\",\"balance\":\"500\",\"AvailableBalance\":\"480\"}", "")
                .toJSONString();
        BalanceInfo balance = new TodayBalanceImpl().parse(request, reply).getBalances().get(0);
        assertEquals(new BigDecimal("480"), balance.getAvailableBalance());
        assertEquals("CNY", balance.getBankCurrency());

        RequestContextUtils.getRequestContext().getPropertyValues().put("branchNo.6001001", "BJ0");
        assertTrue(assertThrows(RuntimeException.class, () -> HostExample.balance(metaData, "6001001", "CNY"))
                .getMessage().contains("2002"));
    }

    /**
     * The payments from payments-many.json put 21 rows on account 6001001 for today. The test name
     * states these span more than one page, so all 21 rows come back only if the paging loop keeps
     * going until the last page. Checking row index 20 shows the last page's rows are appended
     * after the earlier ones, in order.
     */
    @Test
    void detailsComeBackWholeAcrossPages() throws IOException {
        HostExample.pay(metaData, payments("stubs/payments-many.json"), false);

        List<DetailInfo> details = HostExample.detail(metaData, "6001001", LocalDate.now(), LocalDate.now());
        assertEquals(21, details.size());
        assertEquals(new BigDecimal("31"), details.get(20).getDebitAmount());
        assertEquals("Order 21", details.get(20).getExplanation());
        assertEquals("6001002", details.get(20).getOppAccNo());
    }

    /**
     * Only the first two payments are appended before the assertions, because appending the salary
     * payment throws. The message of that exception must name the refused sub business type.
     */
    @Test
    void paymentsAndReimbursementsAreRoutedToPayAndOtherTypesRefused() throws IOException {
        List<PaymentInfo> payments = HostExample.payments(
                "[{\"subBizType\":\"pay\"},{\"subBizType\":\"reim\"},{\"subBizType\":\"salary\"}]");
        PretreatmentImpl router = new PretreatmentImpl();
        router.appendData(payments.get(0));
        router.appendData(payments.get(1));

        assertEquals(PayImpl.class.getName(), payments.get(0).getImplClassName());
        assertEquals(PayImpl.class.getName(), payments.get(1).getImplClassName());
        assertTrue(assertThrows(RuntimeException.class, () -> router.appendData(payments.get(2)))
                .getMessage().contains("salary"));
    }

    /**
     * The call with false leaves the payment SUBMITED, and the call with true settles it. Worked
     * numbers: 6001002 starts at 1200.00, as balanceOfAnAccount shows, so 2450.50 means 1250.50
     * was credited. The matching 48749.50 left on 6001001 implies it held 50000.00 before the
     * transfer.
     */
    @Test
    void transferIsSignedAcceptedAndSettled() throws IOException {
        List<PaymentInfo> transfer = payments("stubs/payments.json").subList(0, 1);

        HostExample.pay(metaData, transfer, false);
        assertEquals(PaymentState.SUBMITED, transfer.get(0).getPaymentState());
        HostExample.pay(metaData, transfer, true);
        assertEquals(PaymentState.SUCCESS, transfer.get(0).getPaymentState());
        assertEquals(new BigDecimal("48749.50"), HostExample.balance(metaData, "6001001", "CNY").get(0).getCurrentBalance());
        assertEquals(new BigDecimal("2450.50"), HostExample.balance(metaData, "6001002", "CNY").get(0).getCurrentBalance());
    }

    /**
     * The second payment in the file does not settle, so the call with true marks it FAIL with a
     * message containing 99. Paying the same payment a second time with false gives UNKNOWN
     * instead of a new submission.
     */
    @Test
    void unsettledTransferFailsAndARepeatedOneIsUnknown() throws IOException {
        List<PaymentInfo> transfer = payments("stubs/payments.json").subList(1, 2);

        HostExample.pay(metaData, transfer, false);
        HostExample.pay(metaData, transfer, true);
        assertEquals(PaymentState.FAIL, transfer.get(0).getPaymentState());
        assertTrue(transfer.get(0).getMessage().contains("99"));
        HostExample.pay(metaData, transfer, false);
        assertEquals(PaymentState.UNKNOWN, transfer.get(0).getPaymentState());
    }

    /**
     * transResult 77 is not mapped to any state, so the state stays null. transResult 10 maps to
     * SUBMITED. No round trip is made; parse reads replies built by bank.ok.
     */
    @Test
    void queryKeepsTheStateForAnUnknownResultAndGivesSubmitedForTen() {
        PaymentInfo payment = HostExample.payments("[{\"bankBatchSeqId\":\"Q1\"}]").get(0);
        BankPayRequest request = new BankPayRequest(Collections.singletonList(payment));

        new QueryPayImpl().parse(request, bank.ok("{\"transResult\":\"77\"}", "").toJSONString());
        assertNull(payment.getPaymentState());
        new QueryPayImpl().parse(request, bank.ok("{\"transResult\":\"10\"}", "").toJSONString());
        assertEquals(PaymentState.SUBMITED, payment.getPaymentState());
    }

    /**
     * A reply whose ec is 1001 is returned character for character, so its data field is never
     * decrypted.
     */
    @Test
    void decryptResponseDataLeavesAnErrorReplyUntouched() {
        String reply = "{\"ec\":\"1001\",\"em\":\"refused\",\"data\":\"bm90IGNpcGhlcnRleHQ=\"}";
        assertEquals(reply, KbankDcSender.decryptResponseData(reply));
    }
}
