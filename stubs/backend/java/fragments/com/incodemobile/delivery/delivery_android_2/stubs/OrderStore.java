package fragments.com.incodemobile.delivery.delivery_android_2.stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the delivery company's order intake and bonus accounting. As an Ftplet of the FTP
 * server it keeps the text of every order file stored (STOR) over FTP; query=update_bonus then
 * applies the orders kept since the last call to the counters of the order's phone, and
 * query=bonuses reads those counters. Counters start from counters.properties and live in memory.
 * <p>
 * The order is the XML ServerUploader writes: data/userinfo/phone, data/orderdata/product (name,
 * quantity, price) and data/bonus_data/bonus (bonus_id, bonus_quantity). Product lines carry no
 * id, so a line's product is found by its name in products.xml. Rule: each unit of a product
 * raises by 1 the counter of every bonus of bonuses.xml whose productid is that product, and each
 * bonus taken lowers its counter by its sum (times bonus_quantity).
 */
class OrderStore extends DefaultFtplet {

    /**
     * How long update_bonus waits for an upload still being written.
     */
    private static final long UPLOAD_WAIT_MILLIS = 10000;

    private final File mDataDir;
    /**
     * Phone digits to bonus id to points. A phone in here is known to query=bonuses.
     */
    private final Map<String, Map<String, Integer>> mCounters = new HashMap<>();
    /**
     * Order files received and not yet applied, oldest first. Each upload is kept here rather than
     * looked up by file name.
     */
    private final List<byte[]> mReceivedOrders = new ArrayList<>();
    private int mUploadsRunning;

    /**
     * @param counters keys "phone.bonusId", values points
     */
    OrderStore(File dataDir, Properties counters) {
        mDataDir = dataDir;
        for (String key : counters.stringPropertyNames()) {
            int dot = key.lastIndexOf('.');
            if (dot < 0) {
                continue;
            }
            String phone = BackendServer.normalisePhone(key.substring(0, dot));
            countersOf(phone).put(key.substring(dot + 1).trim(), Integer.parseInt(counters.getProperty(key).trim()));
        }
    }

    /**
     * Counted from before the command runs, since the server answers 226 before afterCommand:
     * update_bonus, sent by the app after that answer, must not miss the upload.
     */
    @Override
    public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
        if ("STOR".equalsIgnoreCase(request.getCommand())) {
            synchronized (this) {
                mUploadsRunning++;
            }
        }
        return super.beforeCommand(session, request);
    }

    @Override
    public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply) throws FtpException, IOException {
        if ("STOR".equalsIgnoreCase(request.getCommand())) {
            byte[] order = null;
            try {
                if (reply != null && reply.getCode() == FtpReply.REPLY_226_CLOSING_DATA_CONNECTION) {
                    FtpFile file = session.getFileSystemView().getFile(request.getArgument());
                    try (InputStream in = file.createInputStream(0)) {
                        order = BackendServer.readAll(in);
                    }
                }
            } finally {
                synchronized (this) {
                    if (order != null) {
                        mReceivedOrders.add(order);
                    }
                    mUploadsRunning--;
                    notifyAll();
                }
            }
        }
        return super.afterCommand(session, request, reply);
    }

    /**
     * This phone's points on every bonus of bonuses.xml, in feed order (0 where it has none), or
     * null for an unknown phone.
     */
    synchronized Map<String, Integer> getCounters(String phone) throws IOException {
        Map<String, Integer> counters = mCounters.get(BackendServer.normalisePhone(phone));
        if (counters == null) {
            return null;
        }
        Map<String, Integer> answer = new LinkedHashMap<>();
        for (BonusRule bonus : readBonuses()) {
            Integer counter = counters.get(bonus.id);
            answer.put(bonus.id, counter == null ? 0 : counter);
        }
        return answer;
    }

    /**
     * Applies every order received since the last call and forgets them.
     *
     * @return how many orders were applied
     */
    synchronized int applyReceivedOrders() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + UPLOAD_WAIT_MILLIS;
        while (mUploadsRunning > 0 && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        List<BonusRule> bonuses = readBonuses();
        Map<String, String> productIds = readProductIdsByName();
        int applied = 0;
        for (byte[] order : mReceivedOrders) {
            Document doc;
            try {
                doc = parse(new ByteArrayInputStream(order));
            } catch (IOException e) {
                // An order that is not XML changes no counter.
                System.err.println("OrderStore: skipped an order that does not parse: " + e);
                continue;
            }
            Element userinfo = firstElement(doc.getDocumentElement(), "userinfo");
            String phone = BackendServer.normalisePhone(userinfo == null ? "" : text(userinfo, "phone"));
            if (phone.isEmpty()) {
                continue;
            }
            Map<String, Integer> counters = countersOf(phone);

            Element orderdata = firstElement(doc.getDocumentElement(), "orderdata");
            NodeList products = orderdata == null ? null : orderdata.getElementsByTagName("product");
            for (int i = 0; products != null && i < products.getLength(); i++) {
                Element product = (Element) products.item(i);
                String productId = productIds.get(text(product, "name"));
                int quantity = toInt(text(product, "quantity"));
                for (BonusRule bonus : bonuses) {
                    if (productId != null && productId.equals(bonus.productId)) {
                        add(counters, bonus.id, quantity);
                    }
                }
            }

            Element bonusData = firstElement(doc.getDocumentElement(), "bonus_data");
            NodeList taken = bonusData == null ? null : bonusData.getElementsByTagName("bonus");
            for (int i = 0; taken != null && i < taken.getLength(); i++) {
                Element bonus = (Element) taken.item(i);
                String bonusId = text(bonus, "bonus_id");
                int quantity = toInt(text(bonus, "bonus_quantity"));
                for (BonusRule rule : bonuses) {
                    if (rule.id.equals(bonusId)) {
                        add(counters, bonusId, -rule.sum * quantity);
                    }
                }
            }
            applied++;
        }
        mReceivedOrders.clear();
        return applied;
    }

    private Map<String, Integer> countersOf(String phone) {
        Map<String, Integer> counters = mCounters.get(phone);
        if (counters == null) {
            counters = new HashMap<>();
            mCounters.put(phone, counters);
        }
        return counters;
    }

    private static void add(Map<String, Integer> counters, String bonusId, int points) {
        Integer counter = counters.get(bonusId);
        counters.put(bonusId, (counter == null ? 0 : counter) + points);
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A bonus of bonuses.xml as far as the counters need it.
     */
    static class BonusRule {
        final String id;
        final String productId;
        final int sum;

        BonusRule(String id, String productId, int sum) {
            this.id = id;
            this.productId = productId;
            this.sum = sum;
        }
    }

    private List<BonusRule> readBonuses() throws IOException {
        List<BonusRule> bonuses = new ArrayList<>();
        NodeList list = parseDataFile("bonuses.xml").getElementsByTagName("bonus");
        for (int i = 0; i < list.getLength(); i++) {
            Element bonus = (Element) list.item(i);
            bonuses.add(new BonusRule(text(bonus, "id"), text(bonus, "productid"), toInt(text(bonus, "sum"))));
        }
        return bonuses;
    }

    private Map<String, String> readProductIdsByName() throws IOException {
        Map<String, String> ids = new HashMap<>();
        NodeList list = parseDataFile("products.xml").getElementsByTagName("product");
        for (int i = 0; i < list.getLength(); i++) {
            Element product = (Element) list.item(i);
            ids.put(text(product, "name"), text(product, "id"));
        }
        return ids;
    }

    private Document parseDataFile(String name) throws IOException {
        try (InputStream in = new FileInputStream(new File(mDataDir, name))) {
            return parse(in);
        }
    }

    private static Document parse(InputStream in) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    private static Element firstElement(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    /**
     * Trimmed text of the first element of that name under parent, "" if there is none.
     */
    private static String text(Element parent, String tag) {
        Element element = firstElement(parent, tag);
        return element == null ? "" : element.getTextContent().trim();
    }
}
