/*
 * Stub backend: a small working replacement for the app's servers, which cannot be had here. It
 * plays the REST service at https://portal.example/RegistrationRoute/ (the 13 calls of
 * retrofit/GetServiceInterface), the file host at https://files.example//images/Document/ and the
 * FTP host ftp-host.example:2112 (Apache FtpServer, explicit TLS); stubs/hosts maps the three names
 * to 127.0.0.1. Its state lives in memory, seeded from stubs/seed.json; the files lie under
 * target/stub/files, and the mails it cannot send (OTPs, proposals) are written as text files to
 * target/stub/outbox. Surefire starts it as a JUnit listener before the tests (and before the start
 * command's host) and stops it after them.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend extends RunListener {
    private static final String FILE_HOST = "https://files.example//images/Document/";
    /** The stub's TLS key and certificate, made for each run; the tests' JVM trusts it (see pom.xml). */
    private static final String TLS_STORE = "target/stub/tls.p12", TLS_PASSWORD = "stubtls";
    private static final Map<String, String> PROPOSER_DOCUMENTS = Map.of(
            "Proposal Form", "ProposalForm_Attach", "Portability Form", "PortabilityForm_Attach",
            "Proposer Pan", "ProposerPan_Attach", "Proposer Adhar Card", "ProposerAdharCard_Attach",
            "Previous Policy Copy", "PreviousPolicyCopy_Attach", "Policy Copy", "PolicyCopy_Attach",
            "Renewal Notice", "RenewalNotice_Attach");
    private static final Map<String, String> MEMBER_DOCUMENTS = Map.of(
            "PAN", "Pan_Attach", "Adhar Card", "AdharCard_Attach", "Medical Doc", "MedicalDoc_Attach");

    private final Path root = Paths.get("target", "stub");
    private final Path documents = root.resolve("files/www/Images/Document");
    private final Path outbox = root.resolve("outbox");
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private List<JsonObject> associates;
    private JsonArray insuranceCompanies, policyTypes;
    private final Map<Integer, JsonObject> proposers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> members = new LinkedHashMap<>();
    private final List<JsonObject> remarks = new ArrayList<>();
    /** One sequence for proposers and members, so that no member shares its proposer's Id. */
    private int nextId = 101;
    private int mails = 0;
    private HttpsServer http;
    private FtpServer ftp;

    /** The request names something that does not exist: the answer is HTTP 404. */
    private static class NotFound extends Exception {
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(documents.resolve("Export"));
        Files.createDirectories(outbox);
        JsonObject seed = new JsonParser().parse(Files.readString(Paths.get("stubs/seed.json"))).getAsJsonObject();
        associates = new ArrayList<>();
        seed.getAsJsonArray("associates").forEach(associate -> associates.add(associate.getAsJsonObject()));
        insuranceCompanies = seed.getAsJsonArray("insuranceCompanies");
        policyTypes = seed.getAsJsonArray("policyTypes");

        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=portal.example",
                "-ext", "SAN=dns:portal.example,dns:files.example,dns:ftp-host.example", "-storetype", "PKCS12",
                "-keystore", TLS_STORE, "-storepass", TLS_PASSWORD, "-keypass", TLS_PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the stub's TLS key");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(TLS_STORE)) {
            keys.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, TLS_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        http.start();
        // A first request from here starts the JDK's TLS classes, which cannot start once the
        // tests' Android host has put its own security provider (Conscrypt) first.
        ((HttpURLConnection) new URL(FILE_HOST).openConnection()).getResponseCode();
        ftp = ftpServer();
        ftp.start();
    }

    @Override
    public void testRunFinished(Result result) {
        http.stop(0);
        ftp.stop();
    }

    private FtpServer ftpServer() throws Exception {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(2112);
        DataConnectionConfigurationFactory passive = new DataConnectionConfigurationFactory();
        passive.setPassiveAddress("127.0.0.1");
        passive.setPassivePorts("2113-2130");
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(new File(TLS_STORE));
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(TLS_PASSWORD);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        passive.setSslConfiguration(ssl.createSslConfiguration());
        listener.setDataConnectionConfiguration(passive.createDataConnectionConfiguration());
        BaseUser user = new BaseUser();
        user.setName("FTP_USERNAME");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(root.resolve("files").toAbsolutePath().toString());
        user.setAuthorities(List.of(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        // a map FtpServer can clear when it stops
        factory.setFtplets(new LinkedHashMap<>(Map.of("tls", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                // as an FTPS host, it takes credentials only over TLS
                if (request.getCommand().equals("USER") && !session.isSecure()) {
                    session.write(new DefaultFtpReply(530, "Use AUTH TLS first"));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        })));
        return factory.createServer();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // the file host's URLs start with "//", which URI would read as an authority
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceFirst("^/+", "");
        try {
            if (path.startsWith("RegistrationRoute/")) {
                JsonObject parameter = new JsonParser().parse("POST".equals(exchange.getRequestMethod())
                        ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        : param1(exchange.getRequestURI().getRawQuery())).getAsJsonObject();
                JsonObject filter = new JsonParser().parse(parameter.get("FilterParameter").getAsString()).getAsJsonObject();
                // The app reads every answer as a JSON string whose text is what it parses.
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, gson.toJson(call(path.substring("RegistrationRoute/".length()), filter)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("images/Document/") && Files.isRegularFile(documents.resolve(path.substring("images/Document/".length())))) {
                Path file = documents.resolve(path.substring("images/Document/".length()));
                String type = Files.probeContentType(file);
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                throw new NotFound();
            }
        } catch (NotFound e) {
            send(exchange, 404, "\"Not found\"".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, gson.toJson(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String param1(String query) {
        for (String parameter : query.split("&")) {
            if (parameter.startsWith("param1=")) {
                return URLDecoder.decode(parameter.substring("param1=".length()), StandardCharsets.UTF_8);
            }
        }
        return "{}";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String call(String name, JsonObject filter) throws NotFound, IOException {
        switch (name) {
            case "GetAssociateLogin":
                return login(filter);
            case "UpdateAssociatePassword":
                JsonObject associate = find(associates, "Id", text(filter, "Id"));
                if (associate == null) {
                    return array(status("ReturnStatus", "No associate has the Id " + text(filter, "Id")));
                }
                associate.addProperty("Password", text(filter, "Password"));
                return array(status("Status", ""));
            case "IUD_Proposer":
                return save(proposers, filter, true);
            case "IUD_Member":
                return save(members, filter, false);
            case "GetProposerData":
                return array(proposers(filter).toArray(new JsonObject[0]));
            case "ExportProposerDataToExcel":
                return export(proposers(filter));
            case "GetInsuranceCompanyData":
                return insuranceCompanies.toString();
            case "GetPolicyTypeData":
                return policyTypes.toString();
            case "GetMemberData":
                return array(members.values().stream().filter(member -> text(member, "ProposerId").equals(text(filter, "CustId"))).toArray(JsonObject[]::new));
            case "UpdateAllDocuments":
                return updateDocuments(filter);
            case "AddProposerRemark":
                JsonObject remark = filter.deepCopy();
                remark.addProperty("Id", remarks.size() + 1);
                remark.addProperty("EnteredDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
                remark.addProperty("CreatedDate", today());
                remarks.add(remark);
                return array(remark);
            case "getRemarkData":
                return array(remarks.stream().filter(saved -> text(saved, "Category").equals(text(filter, "Category"))
                        && text(saved, "CatId").equals(text(filter, "CatId"))).toArray(JsonObject[]::new));
            case "SendProposerMail":
                return mailProposal(filter);
            default:
                throw new NotFound();
        }
    }

    /**
     * Username and Password log in (the user name is the associate's Code); with both blank, the
     * EmailId gets a new OTP by mail.
     */
    private String login(JsonObject filter) throws IOException {
        if (!text(filter, "Username").trim().isEmpty() || !text(filter, "Password").trim().isEmpty()) {
            JsonObject associate = find(associates, "Code", text(filter, "Username"));
            if (associate == null || !text(associate, "Password").equals(text(filter, "Password"))) {
                return array(status("ReturnStatus", "Invalid user name or password"));
            }
            return array(withoutPassword(associate));
        }
        JsonObject associate = find(associates, "Email", text(filter, "EmailId").trim());
        if (associate == null) {
            return array(status("ReturnStatus", "No associate is registered with " + text(filter, "EmailId")));
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        mail(text(associate, "Email"), "Your one-time password", "Your OTP for resetting your password is " + otp + ".");
        JsonObject answer = withoutPassword(associate);
        answer.addProperty("OTP", otp);
        return array(answer);
    }

    /** IUD_Proposer and IUD_Member: ActionId 0 inserts, 1 updates, 2 deletes the record by Id. */
    private String save(Map<Integer, JsonObject> table, JsonObject filter, boolean proposer) throws NotFound, IOException {
        JsonObject row = new JsonParser().parse(filter.get("xml").getAsString()).getAsJsonObject()
                .getAsJsonObject("Root").getAsJsonObject("SubRoot");
        int action = row.remove("ActionId").getAsInt();
        // flags arrive as 1 or 0 and are stored as the booleans the app reads back
        for (String flag : new String[]{"IsActive", "IsAlcoholic", "IsSmoker"}) {
            if (row.has(flag)) {
                row.addProperty(flag, !text(row, flag).matches("0|false|"));
            }
        }
        if (action == 0) {
            int id = nextId++;
            row.addProperty("Id", id);
            row.addProperty("CreatedDate", today());
            row.addProperty("DocumentEdit", "1");
            if (proposer) {
                row.addProperty("RegisteredDate", today());
                Files.createDirectories(documents.resolve("User_" + id));
            }
            table.put(id, row);
        } else {
            JsonObject stored = table.get(row.get("Id").getAsInt());
            if (stored == null) {
                throw new NotFound();
            }
            if (action == 2) {
                table.remove(row.get("Id").getAsInt());
                return array(status("Status", "Deleted"));
            }
            // attachments change only through UpdateAllDocuments
            row.entrySet().stream().filter(field -> !field.getKey().endsWith("_Attach"))
                    .forEach(field -> stored.add(field.getKey(), field.getValue()));
            stored.addProperty("ModifiedDate", today());
            row = stored;
        }
        if (proposer) {
            JsonObject insurer = find(insuranceCompanies, "Id", text(row, "InsuranceCompany"));
            row.addProperty("InsuranceCompanyName", insurer == null ? "" : text(insurer, "Name"));
        }
        return array(row);
    }

    /**
     * The associate's proposers whose Name, insurer and PolicyNo contain the filter's, and whose
     * RegisteredDate (or ValidTill, for DateCheckFor Renewal) lies from FromDate to ToDate.
     */
    private List<JsonObject> proposers(JsonObject filter) {
        String dateField = "Renewal".equals(text(filter, "DateCheckFor")) ? "ValidTill" : "RegisteredDate";
        LocalDate from = date(text(filter, "FromDate")), to = date(text(filter, "ToDate"));
        return proposers.values().stream()
                .filter(proposer -> text(proposer, "AssociateCode").equals(text(filter, "AssociateCode")))
                .filter(proposer -> contains(proposer, "Name", filter, "Name")
                        && contains(proposer, "InsuranceCompanyName", filter, "InsuranceCompany")
                        && contains(proposer, "PolicyNo", filter, "PolicyNumber"))
                .filter(proposer -> {
                    LocalDate date = date(text(proposer, dateField));
                    return (from == null || date != null && !date.isBefore(from)) && (to == null || date != null && !date.isAfter(to));
                })
                .collect(Collectors.toList());
    }

    /** Writes the rows to a spreadsheet on the file host and answers its URL. */
    private String export(List<JsonObject> rows) throws IOException {
        Set<String> columns = new LinkedHashSet<>();
        rows.forEach(row -> columns.addAll(row.keySet()));
        String name = "Proposer_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")) + ".xls";
        try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = Files.newOutputStream(documents.resolve("Export").resolve(name))) {
            Sheet sheet = workbook.createSheet("Proposers");
            Row header = sheet.createRow(0);
            List<String> names = new ArrayList<>(columns);
            for (int column = 0; column < names.size(); column++) {
                header.createCell(column).setCellValue(names.get(column));
            }
            for (int index = 0; index < rows.size(); index++) {
                Row row = sheet.createRow(index + 1);
                for (int column = 0; column < names.size(); column++) {
                    row.createCell(column).setCellValue(text(rows.get(index), names.get(column)));
                }
            }
            workbook.write(out);
        }
        return FILE_HOST + "Export/" + name;
    }

    /** Stores the comma-separated ImageUrl in the attachment field that Type names. */
    private String updateDocuments(JsonObject filter) throws NotFound {
        boolean proposer = "Proposer".equals(text(filter, "CatName"));
        JsonObject row = (proposer ? proposers : members).get(filter.get("CatId").getAsInt());
        String field = (proposer ? PROPOSER_DOCUMENTS : MEMBER_DOCUMENTS).get(text(filter, "Type"));
        if (row == null || field == null) {
            throw new NotFound();
        }
        row.addProperty(field, Arrays.stream(text(filter, "ImageUrl").split(","))
                .map(String::trim).filter(url -> !url.isEmpty()).collect(Collectors.joining(",")));
        return array(status("Status", "Updated"));
    }

    /** Mails the proposer's details to its insurer. */
    private String mailProposal(JsonObject filter) throws NotFound, IOException {
        JsonObject proposer = proposers.get(Integer.parseInt(text(filter, "Id")));
        JsonObject insurer = proposer == null ? null : find(insuranceCompanies, "Id", text(proposer, "InsuranceCompany"));
        if (insurer == null) {
            throw new NotFound();
        }
        String details = proposer.entrySet().stream().map(field -> field.getKey() + ": " + text(proposer, field.getKey()))
                .collect(Collectors.joining("\n"));
        mail(text(insurer, "Email"), "Proposal of " + text(proposer, "Name") + " (" + text(filter, "Type") + ")", details);
        return array(status("Status", "Mail sent"));
    }

    private void mail(String to, String subject, String body) throws IOException {
        Files.writeString(outbox.resolve(String.format("%04d.txt", ++mails)), "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n");
    }

    private static JsonObject find(Iterable<? extends JsonElement> rows, String field, String value) {
        for (JsonElement row : rows) {
            if (text(row.getAsJsonObject(), field).equalsIgnoreCase(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A field as text, "" when it is missing or null; whole numbers lose Gson's ".0". */
    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        if (value instanceof JsonPrimitive && ((JsonPrimitive) value).isNumber()) {
            double number = value.getAsDouble();
            return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static boolean contains(JsonObject row, String field, JsonObject filter, String filterField) {
        return text(row, field).toLowerCase().contains(text(filter, filterField).trim().toLowerCase());
    }

    /** d-M-yyyy or dd/MM/yyyy, as the app's date pickers write them; null when blank. */
    private static LocalDate date(String text) {
        String[] parts = text.trim().split("[-/]");
        try {
            return parts.length == 3 ? LocalDate.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static JsonObject withoutPassword(JsonObject associate) {
        JsonObject copy = associate.deepCopy();
        copy.remove("Password");
        return copy;
    }

    private static JsonObject status(String key, String value) {
        JsonObject status = new JsonObject();
        status.addProperty(key, value);
        return status;
    }

    private static String array(JsonObject... rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array.toString();
    }
}
