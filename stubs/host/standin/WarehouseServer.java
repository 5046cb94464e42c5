/*
 * Answers HTTP requests by taking the last path segment as the operation name, decoding the query
 * (a plus sign stays a literal plus rather than a space) and reading the body, then dispatching
 * under the instance lock to the receive or send handlers, where an unknown name gets a 404 with a
 * plain-text reply. Picked and received lines live only in memory, with scan IDs counted up from
 * 1, and each line is tied to its order's GID on the receive side or its code on the send side.
 * Insert handlers check quantities against the order lines and lots before adding a line, then
 * answer with that order's cart. Print requests are only recorded, for printRequests() to read
 * back, and nothing is printed.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the warehouse server, which can't be had here: one HTTP process on 127.0.0.1
 * serving the receive base (/RalvovanWMSTracker/Service) and the send base
 * (/RalvovanWMSTrackerOrders/Service). Its state lives in memory, loaded from
 * warehouse-data.json beside this file, and every answer is computed from that state and the
 * request. Run alone: java standin.WarehouseServer [port] [data file].
 */
public class WarehouseServer {
    public static final String DATA_FILE = "stubs/host/standin/warehouse-data.json";
    private static final String RECEIVE = "/RalvovanWMSTracker/Service";
    private static final String SEND = "/RalvovanWMSTrackerOrders/Service";

    /** An order as the app reads it (OrderEntryJson), plus who may see it and its company. */
    public static class Order {
        public Double TotalScanned;
        public String OrderCode, ClientCode, ClientName, OrderDate, DeliveryDueDate, ScanUser, OrderBarcode, OrderGID;
        public int OrderStatus, RecID, StatusID;
        public String DeliveryPlace, SupplierName, SupplierCode, fShippingMethodCode, fTransitionStepCode, ADReasoning;
        public List<Line> OrderData = new ArrayList<>();
        public List<String> Users = new ArrayList<>();
        public String CompanyCode;
    }

    /** An order line (OrderLineJson). */
    public static class Line {
        public String LineRecID, ItemCode, ItemDesc, ItemGID, Model, BasicMM, AlternativeMM, OrderLineGID, fWarehouseGID;
        public float ItemQty, AlternativeQuantity;
        public int ScannedQuantityException;
        public Byte LotMgmt;
    }

    /** A lot (LotModel). */
    public static class Lot {
        public String LotBarcode, LotCode, Model, Warehouse, AlternativeLotCode;
        public float Quantity;
    }

    /** An item with its barcodes and lots. */
    public static class Item {
        public String ItemCode, ItemDesc;
        public List<String> ItemBarcodes = new ArrayList<>();
        public List<Lot> ItemAvailabilityLots = new ArrayList<>();
    }

    /** A picked or received line (FinalOrderLineItem). */
    public static class Picked {
        public String ItemCode, Model, AlternativeCode, ItemDesc, Comments, LineRecID, ItemLot, ItemLotWarehouse;
        public float ItemQty;
        public int ScanID, Kollanumber;
        transient String order;
    }

    /** A free item (FreeItemCodeJSON). */
    public static class FreeItem {
        public String ItemDesc, ItemCode;
    }

    /** A print request received through PrintItem or PrintPalets. */
    public static class PrintRequest {
        public final String endpoint, id, type, copies;

        PrintRequest(String endpoint, String id, String type, String copies) {
            this.endpoint = endpoint;
            this.id = id;
            this.type = type;
            this.copies = copies;
        }
    }

    private static class Data {
        List<Order> receiveOrders = new ArrayList<>();
        List<Order> sendOrders = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        List<FreeItem> freeItems = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Data data;
    private final List<Picked> picked = new ArrayList<>();
    private final List<PrintRequest> printRequests = new ArrayList<>();
    private int nextScanId = 1;
    private HttpServer http;

    public WarehouseServer(String dataFile) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Data.class);
        }
    }

    /** Listens on 127.0.0.1 at the given port (0: any free one) and returns that port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(RECEIVE + "/", ex -> serve(ex, false));
        http.createContext(SEND + "/", ex -> serve(ex, true));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<PrintRequest> printRequests() {
        return new ArrayList<>(printRequests);
    }

    /** The picked (send) or received lines of an order, by its code or GID. */
    public synchronized List<Picked> pickedOf(String order) {
        List<Picked> res = new ArrayList<>();
        for (Picked p : picked)
            if (p.order.equals(order))
                res.add(p);
        return res;
    }

    public synchronized Order receiveOrder(String gid) {
        return find(data.receiveOrders, gid, false);
    }

    public synchronized Order sendOrder(String code) {
        return find(data.sendOrders, code, true);
    }

    private void serve(HttpExchange ex, boolean send) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int code = 200;
        synchronized (this) {
            answer = send ? sendOp(op, q, body) : receiveOp(op, q);
        }
        if (answer == null) {
            code = 404;
            answer = "unknown operation " + op;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(k, URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private String receiveOp(String op, Map<String, String> q) {
        switch (op) {
            case "GetOrders":
                return orders(data.receiveOrders, false, q.get("ScanUserCode"), q.get("sorting"), "");
            case "UpdateScanUserCode":
                return claim(find(data.receiveOrders, q.get("DocumentGID"), false), q.get("ScanUserCode"), true);
            case "CheckOrderUser":
                return holderCheck(find(data.receiveOrders, q.get("DocumentGID"), false), q.get("ScanUserCode"));
            case "GetScannedItems":
                return gson.toJson(pickedOf(q.get("DocumentGID")));
            case "GetMultipleLots":
                return itemsWithLots(List.of(q.getOrDefault("ItemCodes", "").split(",")), null);
            case "GetLots":
                return lots(q.get("ItemCode"));
            case "InsertItem":
                return insertReceived(q);
            case "DeleteItem":
                return delete(q.get("ScanID"));
            case "CloseOrder": {
                Order o = find(data.receiveOrders, q.get("OrderGID"), false);
                if (o == null)
                    return status("ORDER_NOT_FOUND");
                o.OrderStatus = 1;
                return status("OK");
            }
            case "PrintItem":
                printRequests.add(new PrintRequest(op, q.get("ScanID"), q.get("Type"), q.get("Copies")));
                return "OK";
            case "PrintPalets":
                printRequests.add(new PrintRequest(op, q.get("Ordercode"), q.get("Type"), q.get("Copies")));
                return "OK";
            default:
                return null;
        }
    }

    private String sendOp(String op, Map<String, String> q, String body) {
        switch (op) {
            case "GetOrders":
                return orders(data.sendOrders, true, q.get("ScanUserCode"), q.get("sorting"), q.getOrDefault("fCompanyCode", ""));
            case "UpdateScanUserCode":
                return claim(find(data.sendOrders, q.get("OrderCode"), true), q.get("ScanUserCode"), false);
            case "CheckOrderUser":
                return holderCheck(find(data.sendOrders, q.get("OrderCode"), true), q.get("ScanUserCode"));
            case "CheckOrderForUser": {
                Order o = find(data.sendOrders, q.get("DocumentGID"), true);
                return o == null || o.ScanUser == null ? "" : o.ScanUser;
            }
            case "GetScannedItems":
                return gson.toJson(pickedOf(q.get("OrderCode")));
            case "GetMultipleLots":
                return itemsWithLots(List.of(q.getOrDefault("ItemCodes", "").split(",")), null);
            case "GetMultipleLotsJson": {
                List<Map<String, String>> asked = gson.fromJson(body, new TypeToken<List<Map<String, String>>>() {
                }.getType());
                List<String> codes = new ArrayList<>();
                List<String> warehouses = new ArrayList<>();
                for (Map<String, String> a : asked) {
                    codes.add(a.get("ItemCode"));
                    warehouses.add(a.get("fWarehouseGID"));
                }
                return itemsWithLots(codes, warehouses);
            }
            case "GetLots":
                return lots(q.get("ItemCode"));
            case "InsertItem":
                return insertPicked(q);
            case "DeleteItem":
                return delete(q.get("ScanID"));
            case "CloseOrder":
                return closeSend(q);
            case "GetPrintDetails":
                return printDetails(find(data.sendOrders, q.get("OrderGID"), true));
            case "GetFreeItems":
                return gson.toJson(data.freeItems);
            case "InsertFree":
                return insertFree(q);
            default:
                return null;
        }
    }

    private static Order find(List<Order> list, String key, boolean byCode) {
        for (Order o : list)
            if (key != null && key.equals(byCode ? o.OrderCode : o.OrderGID))
                return o;
        return null;
    }

    private Item item(String code) {
        for (Item i : data.items)
            if (i.ItemCode.equals(code))
                return i;
        return null;
    }

    private String status(String s) {
        return "{\"Status\":\"" + s + "\"}";
    }

    private String cart(String order) {
        Map<String, Object> m = new HashMap<>();
        m.put("Status", "OK");
        m.put("CartData", pickedOf(order));
        return gson.toJson(m);
    }

    private float pickedQty(String order, String itemCode, String lineRecId, String lot) {
        float sum = 0;
        for (Picked p : picked)
            if ((order == null || p.order.equals(order)) && (itemCode == null || itemCode.equals(p.ItemCode))
                    && (lineRecId == null || lineRecId.equals(p.LineRecID)) && (lot == null || lot.equals(p.ItemLot)))
                sum += p.ItemQty;
        return sum;
    }

    /** Send orders are listed whatever their state; receive orders while open. */
    private String orders(List<Order> list, boolean send, String user, String sorting, String company) {
        List<Order> res = new ArrayList<>();
        for (Order o : list) {
            boolean visible = o.Users.contains(user) && (send || o.OrderStatus == 0);
            if (visible && (company.isEmpty() || company.equals(o.CompanyCode))) {
                o.TotalScanned = (double) pickedQty(send ? o.OrderCode : o.OrderGID, null, null, null);
                res.add(o);
            }
        }
        int sort = Integer.parseInt(sorting);
        Comparator<Order> by = Comparator.comparing(sort < 2 ? (Order o) -> o.OrderDate : (Order o) -> o.DeliveryDueDate);
        res.sort(sort % 2 == 0 ? by.reversed() : by);
        return gson.toJson(res);
    }

    private String claim(Order o, String user, boolean receive) {
        if (o == null)
            return status("ORDER_NOT_FOUND");
        o.ScanUser = user;
        if (receive)
            o.StatusID = 3;
        return status("OK");
    }

    private String holderCheck(Order o, String user) {
        if (o == null)
            return status("ORDER_NOT_FOUND");
        return status(user != null && user.equals(o.ScanUser) ? "OK" : "INVALID_USER");
    }

    private String itemsWithLots(List<String> codes, List<String> warehouses) {
        List<Item> res = new ArrayList<>();
        for (int n = 0; n < codes.size(); n++) {
            Item i = item(codes.get(n));
            if (i == null)
                continue;
            String wh = warehouses == null ? null : warehouses.get(n);
            Item copy = new Item();
            copy.ItemCode = i.ItemCode;
            copy.ItemDesc = i.ItemDesc;
            copy.ItemBarcodes = i.ItemBarcodes;
            for (Lot l : i.ItemAvailabilityLots)
                if (wh == null || wh.isEmpty() || wh.equals(l.Warehouse))
                    copy.ItemAvailabilityLots.add(l);
            res.add(copy);
        }
        return gson.toJson(res);
    }

    private String lots(String itemCode) {
        Item i = item(itemCode);
        return gson.toJson(i == null ? new ArrayList<Lot>() : i.ItemAvailabilityLots);
    }

    private Lot lot(String itemCode, String lotCode, String warehouse) {
        Item i = item(itemCode);
        if (i != null)
            for (Lot l : i.ItemAvailabilityLots)
                if ((lotCode.equals(l.LotCode) || lotCode.equals(l.LotBarcode) || lotCode.equals(l.AlternativeLotCode))
                        && (warehouse == null || warehouse.equals(l.Warehouse)))
                    return l;
        return null;
    }

    private Picked add(String order, Line line, float qty, String lot, String warehouse) {
        Picked p = new Picked();
        p.order = order;
        p.ScanID = nextScanId++;
        p.ItemCode = line.ItemCode;
        p.ItemDesc = line.ItemDesc;
        p.Model = line.Model;
        p.AlternativeCode = line.OrderLineGID;
        p.LineRecID = line.LineRecID;
        p.ItemLot = lot;
        p.ItemLotWarehouse = warehouse;
        p.ItemQty = qty;
        picked.add(p);
        return p;
    }

    private String insertReceived(Map<String, String> q) {
        Order o = find(data.receiveOrders, q.get("DocumentGID"), false);
        if (o == null)
            return status("ORDER_NOT_FOUND");
        Line line = null;
        for (Line l : o.OrderData)
            if (l.ItemCode.equals(q.get("ItemCode")) && (q.get("ItemGID").isEmpty() || q.get("ItemGID").equals(l.ItemGID)))
                line = l;
        if (line == null)
            return status("ERROR");
        float qty = Float.parseFloat(q.get("Quantity"));
        String lotCode = "0".equals(q.get("LotCode")) ? null : q.get("LotCode");
        if (Boolean.parseBoolean(q.get("CheckQty"))) {
            float ordered = 0;
            for (Line l : o.OrderData)
                ordered += l.ItemQty;
            Lot known = lotCode == null ? null : lot(line.ItemCode, lotCode, null);
            if (pickedQty(o.OrderGID, line.ItemCode, line.LineRecID, null) + qty > line.ItemQty)
                return status("OVERCOME_ITEM_QUANTITY");
            if (pickedQty(o.OrderGID, null, null, null) + qty > ordered)
                return status("OVERCOME_TOTAL_QUANTITY");
            if (known != null && pickedQty(o.OrderGID, line.ItemCode, null, lotCode) + qty > known.Quantity)
                return status("OVERCOME_LOT_QUANTITY");
        }
        add(o.OrderGID, line, qty, lotCode, null);
        return cart(o.OrderGID);
    }

    private String insertPicked(Map<String, String> q) {
        Order o = find(data.sendOrders, q.get("OrderCode"), true);
        if (o == null)
            return status("ORDER_NOT_FOUND");
        Line line = null;
        for (Line l : o.OrderData)
            if (l.LineRecID.equals(q.get("OrderLineID")) || (line == null && l.ItemCode.equals(q.get("ItemCode"))))
                line = l;
        if (line == null)
            return status("ERROR");
        float qty = Float.parseFloat(q.get("Quantity"));
        String lotCode = "0".equals(q.get("LotCode")) ? null : q.get("LotCode");
        String warehouse = q.get("ItemLotWarehouse");
        Lot known = lotCode == null ? null : lot(line.ItemCode, lotCode, warehouse);
        if (known != null && known.Quantity - pickedQty(null, line.ItemCode, null, lotCode) < qty)
            return status("LOT_QTY_NOT_ENOUGH");
        if (Boolean.parseBoolean(q.get("CheckQuantity")) && pickedQty(o.OrderCode, line.ItemCode, line.LineRecID, null) + qty > line.ItemQty)
            return status("OVERCOME_ITEM_QTY");
        add(o.OrderCode, line, qty, lotCode, warehouse);
        return cart(o.OrderCode);
    }

    private String delete(String scanId) {
        for (Picked p : picked) {
            if (String.valueOf(p.ScanID).equals(scanId)) {
                picked.remove(p);
                return cart(p.order);
            }
        }
        return status("SCAN_ITEM_NOT_FOUND");
    }

    private String closeSend(Map<String, String> q) {
        Order o = find(data.sendOrders, q.get("OrderCode"), true);
        if (o == null)
            return status("ORDER_NOT_FOUND");
        if (!q.get("ScanUserCode").equals(o.ScanUser))
            return status("INVALID_USER");
        o.OrderStatus = 1;
        for (Picked p : pickedOf(o.OrderCode)) {
            p.Kollanumber = Integer.parseInt(q.get("kolanumber"));
            p.Comments = q.get("Comments");
        }
        return status("OK");
    }

    private String printDetails(Order o) {
        if (o == null)
            return status("ORDER_NOT_FOUND");
        StringBuilder text = new StringBuilder();
        text.append("ORDER ").append(o.OrderCode).append('\n')
                .append("CLIENT ").append(o.ClientName).append('\n')
                .append("BOX ##PACKAGE##\n");
        int boxes = 0;
        for (Picked p : pickedOf(o.OrderCode)) {
            text.append(p.ItemCode).append(' ').append(p.ItemLot == null ? "-" : p.ItemLot).append(' ').append(p.ItemQty).append('\n');
            boxes = Math.max(boxes, p.Kollanumber);
        }
        Map<String, Object> m = new HashMap<>();
        m.put("details", text.toString());
        m.put("copies", boxes);
        return gson.toJson(m);
    }

    private String insertFree(Map<String, String> q) {
        Order o = find(data.sendOrders, q.get("OrderCode"), true);
        if (o == null)
            return status("ORDER_NOT_FOUND");
        for (FreeItem f : data.freeItems) {
            if (f.ItemCode.equals(q.get("ItemCode"))) {
                Line l = new Line();
                l.ItemCode = f.ItemCode;
                l.ItemDesc = f.ItemDesc;
                add(o.OrderCode, l, Float.parseFloat(q.get("Quantity")), null, null);
                return cart(o.OrderCode);
            }
        }
        return status("ERROR");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WarehouseServer s = new WarehouseServer(args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("warehouse server stand-in on http://127.0.0.1:" + s.start(port));
    }
}
