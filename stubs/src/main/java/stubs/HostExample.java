/*
 * The start: a short example of the bank-gateway host's part. It loads the plug-in's metadata class
 * named in the settings file, builds the request context from what that class declares, and runs
 * one job per command:
 *   info | login | balance ACCNO [CURRENCY] | detail ACCNO FROM TO | pay FILE | querypay FILE
 * The settings file is stubs/kbank.properties, or the one named by -Dsettings=...
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.login.AbstractLoginImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public final class HostExample {
    static final String SETTINGS = "stubs/kbank.properties";
    private static final String DEFAULT_CURRENCY = "CNY";

    private HostExample() {
    }

    public static void main(String[] args) throws IOException {
        Properties settings = settings(System.getProperty("settings", SETTINGS));
        try {
            FBEMetaDataTemplate metaData = init(settings);
            switch (args.length == 0 ? "" : args[0]) {
                case "info":
                    info(metaData);
                    break;
                case "login":
                    System.out.println("Token: " + ((AbstractLoginImpl) newInstance(settings.getProperty("loginClass"))).doBiz());
                    break;
                case "balance":
                    for (BalanceInfo b : balance(metaData, args[1], args.length > 2 ? args[2] : DEFAULT_CURRENCY)) {
                        System.out.printf("%s %s current %s available %s at %s%n", b.getBankAcnt().getAccNo(),
                                b.getBankCurrency(), b.getCurrentBalance(), b.getAvailableBalance(), b.getBalanceDateTime());
                    }
                    break;
                case "detail":
                    for (DetailInfo d : detail(metaData, args[1], LocalDate.parse(args[2]), LocalDate.parse(args[3]))) {
                        System.out.printf("%s debit %s credit %s balance %s with %s %s: %s%n", d.getTransDate(),
                                d.getDebitAmount(), d.getCreditAmount(), d.getBalance(), d.getOppAccNo(), d.getOppAccName(),
                                d.getExplanation());
                    }
                    break;
                case "pay":
                case "querypay":
                    String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
                    for (PaymentInfo p : pay(metaData, payments(json), "querypay".equals(args[0]))) {
                        System.out.printf("%s %s %s%n", p.getBankBatchSeqId(), p.getPaymentState(), p.getMessage());
                    }
                    break;
                default:
                    System.out.println("Commands: info | login | balance ACCNO [CURRENCY] | detail ACCNO FROM TO"
                            + " | pay FILE | querypay FILE");
                    System.exit(2);
            }
        } catch (RuntimeException e) {
            System.out.println("Error: " + e.getMessage());
            System.exit(1);
        }
    }

    public static Properties settings(String file) throws IOException {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        return settings;
    }

    /** Loads the plug-in by name and builds the request context from what it declares. */
    public static FBEMetaDataTemplate init(Properties settings) throws IOException {
        FBEMetaDataTemplate metaData = (FBEMetaDataTemplate) newInstance(settings.getProperty("metaDataClass"));
        metaData.baseConfigInit();
        metaData.metaDataInit();
        RequestContext context = new RequestContext();
        context.setMetaData(metaData);
        context.setBankHost(settings.getProperty("bank.host"));
        context.setBankPort(Integer.parseInt(settings.getProperty("bank.port")));
        context.setBankLoginID(settings.getProperty("bankLoginId"));
        context.setCustomID(settings.getProperty("customId"));
        for (BankLoginConfig field : fields(metaData)) {
            Path upload = Paths.get(settings.getProperty("keyDir"), field.getKey());
            if (!"upload".equals(field.getType())) {
                context.getBankParameters().put(field.getKey(), field.isReadOnly()
                        ? field.getDefaultValue() : settings.getProperty(field.getKey(), field.getDefaultValue()));
            } else if (Files.exists(upload)) {
                String stored = Base64.getEncoder().encodeToString(Files.readAllBytes(upload));
                SpringContextUtil.getBean(UserCertRepository.class).save(field.getKey(), context.getBankLoginID(),
                        new CertInfo(field.getKey(), context.getCustomID(), stored));
            }
        }
        for (PropertyConfigItem item : metaData.getPropertyConfig().getAllPropertyConfigItems()) {
            for (String name : settings.stringPropertyNames()) {
                if (item.isAccNo() ? name.startsWith(item.getKey() + '.') : name.equals(item.getKey())) {
                    context.getPropertyValues().put(name, settings.getProperty(name));
                }
            }
        }
        RequestContextUtils.setRequestContext(context);
        return metaData;
    }

    /** The plug-in's login fields, then its basic fields. */
    private static List<BankLoginConfig> fields(FBEMetaDataTemplate metaData) {
        List<BankLoginConfig> fields = new ArrayList<>(metaData.getBankLoginBanksConfig());
        fields.addAll(metaData.getBasicConfigSupplement());
        return fields;
    }

    private static void info(FBEMetaDataTemplate metaData) {
        System.out.printf("%s (%s), %s: %s, version id %s%n", metaData.getBankName(), metaData.getBankShortName(),
                metaData.getBankVersionName(), metaData.getDescription(), metaData.getBankVersionID());
        System.out.printf("Exchange %s, %s, timeout %s s%n", metaData.getExchangeProtocol(), metaData.getCharSet(),
                metaData.getTimeOut());
        for (Class<? extends IBankService> type : metaData.getBizImplClasses()) {
            IBankService service = (IBankService) newInstance(type.getName());
            System.out.printf("Service %s: %s %s%n", type.getName(), service.getBizCode(), service.getBizDesc());
        }
        for (BankLoginConfig field : fields(metaData)) {
            System.out.printf("Field %s (%s), %s%s, default '%s'%n", field.getKey(), field.getName().loadKDString(),
                    field.getType(), field.isReadOnly() ? " read-only" : "", field.getDefaultValue());
        }
        for (PropertyConfigItem item : metaData.getPropertyConfig().getAllPropertyConfigItems()) {
            System.out.printf("Property %s (%s)%s, no default%n", item.getKey(), item.getMlName().loadKDString(),
                    item.isAccNo() ? " per account" : "");
        }
        System.out.println("Detail unique rule: " + metaData.getDetailUniqueRule());
    }

    public static List<BalanceInfo> balance(FBEMetaDataTemplate metaData, String accNo, String currency) {
        BankAcnt acnt = new BankAcnt(accNo);
        List<BankAcnt> acnts = new ArrayList<>();
        acnts.add(acnt);
        return service(metaData, IBalance.class).doBiz(new BankBalanceRequest(acnt, currency, acnts)).getBalances();
    }

    /** All pages of the account's details, less those that repeat an earlier one by the unique rule. */
    public static List<DetailInfo> detail(FBEMetaDataTemplate metaData, String accNo, LocalDate from, LocalDate to) {
        BankDetailRequest request = new BankDetailRequest(new BankAcnt(accNo), DEFAULT_CURRENCY, from, to);
        Set<String> uniqueFields = metaData.getDetailUniqueRule().keySet();
        Set<List<String>> seen = new HashSet<>();
        List<DetailInfo> kept = new ArrayList<>();
        for (DetailInfo detail : service(metaData, IDetail.class).doBiz(request).getDetails()) {
            JSONObject row = JSONObject.parseObject(detail.getJsonMap());
            if (seen.add(uniqueFields.stream().map(row::getString).collect(Collectors.toList()))) {
                kept.add(detail);
            }
        }
        return kept;
    }

    public static List<PaymentInfo> payments(String json) {
        return JSON.parseObject(json, new TypeReference<List<PaymentInfo>>() { }.getType(), Feature.SupportNonPublicField);
    }

    /** Routes each payment, then runs the routed pay class (or its query class) batch by batch. */
    public static List<PaymentInfo> pay(FBEMetaDataTemplate metaData, List<PaymentInfo> payments, boolean query) {
        Map<String, List<PaymentInfo>> routed = new LinkedHashMap<>();
        List<IPretreat> routers = metaData.getBizImplClasses().stream().filter(IPretreat.class::isAssignableFrom)
                .map(type -> (IPretreat) newInstance(type.getName())).collect(Collectors.toList());
        for (PaymentInfo payment : payments) {
            try {
                IPretreat router = routers.stream().filter(r -> r.match(payment)).findFirst()
                        .orElseThrow(() -> new IllegalStateException("No routing takes this payment."));
                router.appendData(payment);
                routed.computeIfAbsent(payment.getImplClassName(), name -> new ArrayList<>()).add(payment);
            } catch (RuntimeException e) {
                EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL, "Refused: " + e.getMessage(), null, null);
            }
        }
        for (Map.Entry<String, List<PaymentInfo>> entry : routed.entrySet()) {
            IPay pay = (IPay) newInstance(entry.getKey());
            if (query) {
                IQueryPay queryPay = (IQueryPay) newInstance(pay.defaultQueryClass().getName());
                batches(entry.getValue(), queryPay.getBatchSize(), queryPay::doBiz);
            } else {
                batches(entry.getValue(), pay.getBatchSize(), pay::doBiz);
            }
        }
        return payments;
    }

    private static void batches(List<PaymentInfo> payments, int size, Consumer<BankPayRequest> doBiz) {
        for (int i = 0; i < payments.size(); i += size) {
            doBiz.accept(new BankPayRequest(new ArrayList<>(payments.subList(i, Math.min(payments.size(), i + size)))));
        }
    }

    private static <T> T service(FBEMetaDataTemplate metaData, Class<T> type) {
        for (Class<? extends IBankService> implementation : metaData.getBizImplClasses()) {
            if (type.isAssignableFrom(implementation)) {
                return type.cast(newInstance(implementation.getName()));
            }
        }
        throw new IllegalStateException("The plug-in declares no " + type.getSimpleName());
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + className, e);
        }
    }
}
