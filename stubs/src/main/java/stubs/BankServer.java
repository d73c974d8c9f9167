/*
 * Stand-in for the bank's direct-connect API and for the direct-connect client's signing service,
 * both on loopback ports from the settings file. The bank keeps its accounts, tokens and orders in
 * memory while it runs. Requests arrive as {"encryptData": SM2(bank public key)}; successful replies
 * carry data encrypted with the platform's public key. Key files live in the settings' keyDir:
 * bankPublicKey and bankPrivateKey are the two files a user uploads to the plug-in.
 */
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;

public final class BankServer {
    /** The bank's one API path; the BusinessCode header names the work. */
    public static final String REQUEST_URI = "/kbank-connect/api/connect/request.do";
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String EC_OK = "0";

    private final Properties settings;
    private final BigInteger bankKey;
    private final ECPublicKeyParameters platformPublicKey;
    private final BigInteger signKey;
    private final ECPublicKeyParameters signPublicKey;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private HttpServer bank;
    private HttpServer sign;

    public BankServer(Properties settings) throws IOException {
        this.settings = settings;
        Path keyDir = Paths.get(settings.getProperty("keyDir"));
        Files.createDirectories(keyDir);
        bankKey = privateKey(keyDir.resolve("bank.key"));
        platformPublicKey = publicKey(privateKey(keyDir.resolve("bankPrivateKey")));
        signKey = privateKey(keyDir.resolve("sign.key"));
        signPublicKey = publicKey(signKey);
        Files.write(keyDir.resolve("bankPublicKey"), base64(publicKey(bankKey).getQ().getEncoded(false)));
        for (String accNo : settings.getProperty("accounts").split(",")) {
            accounts.put(accNo.trim(), new Account(settings, accNo.trim()));
        }
    }

    public static void main(String[] args) throws IOException {
        BankServer server = new BankServer(HostExample.settings(System.getProperty("settings", HostExample.SETTINGS)));
        server.start();
        System.out.println("Bank on port " + server.bankPort() + ", signing service on port " + server.signPort()
                + ", key files in " + server.settings.getProperty("keyDir"));
    }

    /** Starts both services; port 0 in the settings takes a free port. */
    public void start() throws IOException {
        bank = serve(settings.getProperty("bank.port", "0"), REQUEST_URI, this::bankApi);
        sign = serve(settings.getProperty("signPort", "0"), "/", (headers, body) -> signApi(body));
    }

    public void stop() {
        bank.stop(0);
        sign.stop(0);
    }

    public int bankPort() {
        return bank.getAddress().getPort();
    }

    public int signPort() {
        return sign.getAddress().getPort();
    }

    /** A successful bank reply: data encrypted with the platform's public key. */
    public JSONObject ok(String data, String message) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(platformPublicKey, RANDOM));
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        JSONObject reply = error(EC_OK, message);
        try {
            reply.put("data", new String(base64(engine.processBlock(plain, 0, plain.length)), StandardCharsets.UTF_8));
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static JSONObject error(String ec, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("ec", ec);
        reply.put("em", message);
        return reply;
    }

    private synchronized JSONObject bankApi(Headers headers, String body) {
        String code = headers.getFirst("BusinessCode");
        if (!"H000000".equals(code) && !tokens.contains(headers.getFirst("Authorization"))) {
            return error("1002", "Authorization is not a token this bank issued");
        }
        JSONObject envelope = JSONObject.parseObject(body);
        String plain = decrypt(envelope.getString("encryptData"));
        JSONObject request = JSONObject.parseObject(plain);
        switch (String.valueOf(code)) {
            case "H000000":
                return login(request);
            case "H020001":
                return balance(request);
            case "H020003":
                return detail(request);
            case "H010001":
                return pay(request, plain, envelope.getString("signData"));
            case "H010003":
                return queryPay(request);
            default:
                return error("1004", "Unknown BusinessCode " + code);
        }
    }

    private JSONObject login(JSONObject request) {
        if (!settings.getProperty("loginNumber").equals(request.getString("loginNumber"))
                || !settings.getProperty("loginPassword").equals(request.getString("loginPassword"))) {
            return error("1001", "Wrong login number or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return ok(token, "");
    }

    private JSONObject balance(JSONObject request) {
        Account account = accounts.get(request.getString("accountNo"));
        if (account == null) {
            return error("2001", "Unknown account " + request.getString("accountNo"));
        }
        if (!account.branchNo.equals(request.getString("branchNo"))
                || !account.currency.equals(request.getString("currencyType"))) {
            return error("2002", "branchNo or currencyType is not that of account " + account.accNo);
        }
        JSONObject data = new JSONObject(true);
        data.put("accountNo", account.accNo);
        data.put("balance", account.balance.toPlainString());
        data.put("balanceAvailable", account.balance.toPlainString());
        data.put("currencyType", account.currency);
        return ok(data.toJSONString(), "");
    }

    private JSONObject detail(JSONObject request) {
        Account account = accounts.get(request.getString("accountNo"));
        if (account == null) {
            return error("2001", "Unknown account " + request.getString("accountNo"));
        }
        String begin = request.getString("beginDate");
        String end = request.getString("endDate");
        List<JSONObject> rows = account.rows.stream()
                .filter(row -> row.getString("trDate").compareTo(begin) >= 0 && row.getString("trDate").compareTo(end) <= 0)
                .collect(Collectors.toList());
        int pageSize = request.getIntValue("pageSize");
        int from = Math.min(rows.size(), request.getIntValue("currentPage") * pageSize);
        JSONObject data = new JSONObject();
        data.put("businessList", rows.subList(from, Math.min(rows.size(), from + pageSize)));
        return ok(data.toJSONString(), "");
    }

    private JSONObject pay(JSONObject request, String plain, String signData) {
        String orderFlowNo = request.getString("orderFlowNo");
        String signed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><KBANKRequstData><bsReq>"
                + "<bsCode>H010001</bsCode><requestFlowNo>" + orderFlowNo + "</requestFlowNo>"
                + "<ReqParam>" + plain + "</ReqParam></bsReq></KBANKRequstData>";
        if (signData == null || !verify(signed.getBytes(StandardCharsets.UTF_8), signData)) {
            return error("3001", "signData does not verify");
        }
        if (orders.containsKey(orderFlowNo)) {
            return error("3002", "orderFlowNo " + orderFlowNo + " was already used");
        }
        String reason = settle(request);
        JSONObject order = new JSONObject(true);
        order.put("orderFlowNo", orderFlowNo);
        order.put("transResult", reason == null ? "90" : "99");
        order.put("reason", reason == null ? "" : reason);
        orders.put(orderFlowNo, order);
        return ok(new JSONObject().fluentPut("orderFlowNo", orderFlowNo).toJSONString(), "Accepted");
    }

    /** Moves the money, or returns why it can't and moves nothing. */
    private String settle(JSONObject request) {
        Account payer = accounts.get(request.getString("payAcct"));
        boolean sameBank = "0".equals(request.getString("transferType"));
        Account payee = accounts.get(request.getString("recAcct"));
        BigDecimal amount = request.getBigDecimal("amount");
        if (payer == null) {
            return "Unknown payer account " + request.getString("payAcct");
        }
        if (sameBank && payee == null) {
            return "Unknown payee account " + request.getString("recAcct");
        }
        if (payer.balance.compareTo(amount) < 0) {
            return "Balance too low";
        }
        payer.post(request, amount.negate(), request.getString("recAcct"), request.getString("recAcctName"));
        if (sameBank) {
            payee.post(request, amount, payer.accNo, request.getString("payEnpName"));
        }
        return null;
    }

    private JSONObject queryPay(JSONObject request) {
        JSONObject order = orders.get(request.getString("orderFlowNo"));
        if (order == null) {
            return error("4001", "Unknown orderFlowNo " + request.getString("orderFlowNo"));
        }
        JSONObject data = new JSONObject(true);
        data.put("orderFlowNo", order.getString("orderFlowNo"));
        data.put("transResult", order.getString("transResult"));
        return ok(data.toJSONString(), order.getString("reason"));
    }

    private JSONObject signApi(String body) {
        JSONObject command = JSONObject.parseObject(new String(Base64.getDecoder().decode(body.trim()),
                StandardCharsets.UTF_8));
        if (!"sign".equals(command.getString("action"))) {
            return error("1", "Unsupported action " + command.getString("action"));
        }
        byte[] message = Base64.getDecoder().decode(command.getJSONObject("data").getString("message"));
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(signKey, DOMAIN), RANDOM));
        signer.update(message, 0, message.length);
        JSONObject reply = new JSONObject(true);
        reply.put("ec", EC_OK);
        try {
            reply.put("data", new String(base64(signer.generateSignature()), StandardCharsets.UTF_8));
        } catch (CryptoException e) {
            return error("2", e.getMessage());
        }
        return reply;
    }

    private boolean verify(byte[] message, String signature) {
        SM2Signer verifier = new SM2Signer();
        verifier.init(false, signPublicKey);
        verifier.update(message, 0, message.length);
        try {
            return verifier.verifySignature(Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String decrypt(String cipherText) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(bankKey, DOMAIN));
        byte[] bytes = Base64.getDecoder().decode(cipherText);
        try {
            return new String(engine.processBlock(bytes, 0, bytes.length), StandardCharsets.UTF_8);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("encryptData does not decrypt: " + e.getMessage(), e);
        }
    }

    /** Reads a key file (Base64 of the 32-byte scalar), making a new key when there is none. */
    private static BigInteger privateKey(Path file) throws IOException {
        if (Files.exists(file)) {
            return new BigInteger(1, Base64.getDecoder().decode(new String(Files.readAllBytes(file),
                    StandardCharsets.US_ASCII).trim()));
        }
        BigInteger key = BigIntegers.createRandomInRange(BigInteger.ONE, DOMAIN.getN().subtract(BigInteger.ONE), RANDOM);
        Files.write(file, base64(BigIntegers.asUnsignedByteArray(32, key)));
        return key;
    }

    private static ECPublicKeyParameters publicKey(BigInteger privateKey) {
        return new ECPublicKeyParameters(DOMAIN.getG().multiply(privateKey), DOMAIN);
    }

    private static byte[] base64(byte[] bytes) {
        return Base64.getEncoder().encode(bytes);
    }

    private HttpServer serve(String port, String path, BiFunction<Headers, String, JSONObject> api)
            throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)), 0);
        server.createContext(path, exchange -> {
            JSONObject reply;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                reply = api.apply(exchange.getRequestHeaders(), new String(body.toByteArray(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                reply = error("9999", "Unreadable request: " + e.getMessage());
            }
            byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** An account held at this bank, from settings branchNo.N, currency.N and balance.N. */
    private static final class Account {
        private final String accNo;
        private final String branchNo;
        private final String currency;
        private final List<JSONObject> rows = new ArrayList<>();
        private BigDecimal balance;

        private Account(Properties settings, String accNo) {
            this.accNo = accNo;
            this.branchNo = settings.getProperty("branchNo." + accNo);
            this.currency = settings.getProperty("currency." + accNo, "CNY");
            this.balance = new BigDecimal(settings.getProperty("balance." + accNo, "0"));
        }

        /** Books a debit (negative amount) or a credit, with a detail row. */
        private void post(JSONObject order, BigDecimal amount, String oppAccNo, String oppAccName) {
            balance = balance.add(amount);
            LocalDate today = LocalDate.now();
            boolean debit = amount.signum() < 0;
            JSONObject row = new JSONObject(true);
            row.put("accNo", accNo);
            row.put("trDate", today.format(DateTimeFormatter.BASIC_ISO_DATE));
            row.put("transferDate", today.toString());
            row.put("amt", amount.abs().toPlainString());
            row.put(debit ? "drAmount" : "crAmount", amount.abs().toPlainString());
            row.put("drcrFlag", debit ? "D" : "C");
            row.put("recAccountNo", oppAccNo);
            row.put("recAccountName", oppAccName);
            row.put("accountBalance", balance.toPlainString());
            row.put("remark1", order.getString("payUse"));
            row.put("orderFlowNo", order.getString("orderFlowNo"));
            row.put("transferType", order.getString("transferType"));
            rows.add(row);
        }
    }
}
