// Stand-in for the app's web service: the server behind com.melvavia.data.Constant.BASE_URL
// ("http://localhost:9989/api/" + endpoint) and HOST + ":9989/api/upload". It keeps users, goals,
// tasks, notifications and uploaded pictures in memory and answers every endpoint the api classes
// call, with the reply keys they read. In-process: WebServiceStub.start(); alone: main().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStub {
    public static final int PORT = 9989;
    private static WebServiceStub instance;

    private static final Pattern DATE = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})|(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*([AaPp][Mm])?");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME_OF_DAY = DateTimeFormatter.ofPattern("hh:mm a");

    static class User { String id, first, last, email, password, picture = "", token = ""; }
    static class Goal { String id, userId, title, description, due, status, completion, image = "", measured, created; }
    static class Task { String id, userId, goalId, title, description, start, due, impact, priority, zone = "", type = "", status = "0", completion, created, calendarId = ""; }
    static class Note { String userId, message, created, time; }
    static class Part {
        final String fileName; final byte[] data;
        Part(String fileName, byte[] data) { this.fileName = fileName; this.data = data; }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Goal> goals = new LinkedHashMap<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int lastId = 0;
    /** Null when the port was already taken (see the constructor). */
    private final HttpServer http;

    /** Starts the server on 127.0.0.1:9989 the first time; later calls return the same instance. */
    public static synchronized WebServiceStub start() {
        if (instance == null) {
            instance = new WebServiceStub();
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        if (start().http == null) {
            System.exit(1);
        }
        System.out.println("WebServiceStub serving http://localhost:" + PORT + "/api/ (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    private WebServiceStub() {
        HttpServer server = null;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "WebServiceStub");
                t.setDaemon(true);
                return t;
            }));
            // Its dispatcher thread takes the daemon flag of the thread that starts it: started from
            // a daemon thread, the server never keeps a JVM alive (main() waits by itself).
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } catch (BindException e) {
            // A second Robolectric sandbox loads this class again, and a copy started by main() may
            // be running: whatever already listens on the port keeps serving.
            System.err.println("WebServiceStub: port " + PORT + " is already in use; requests go to whatever listens there");
            server = null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http = server;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            JSONObject reply = null;
            if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/")) {
                String endpoint = path.substring("/api/".length());
                synchronized (this) {
                    if (endpoint.equals("upload") || endpoint.equals("multiuploadimage")) {
                        reply = upload(endpoint, multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                    } else {
                        reply = answer(endpoint, form(body));
                    }
                }
            }
            byte[] picture;
            synchronized (this) {
                picture = path.startsWith("/assets/user/") ? pictures.get(path.substring("/assets/user/".length())) : null;
            }
            if (picture != null && "GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, picture.length);
                exchange.getResponseBody().write(picture);
            } else if (reply == null) {
                send(exchange, 404, "{\"success\":0,\"message\":" + JSONObject.quote("Unknown path " + path) + "}");
            } else {
                send(exchange, 200, reply.toString());
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"success\":0,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        } finally {
            exchange.close();
        }
    }

    /** The reply of a form endpoint, or null for an unknown one. */
    private JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "login": return login(p);
            case "signup": return signup(p);
            case "forgot_password": return forgotPassword(p);
            case "userinfo": return userInfo(p);
            case "update_profile": return updateProfile(p);
            case "change_password": return changePassword(p);
            case "logout": return logout(p);
            case "goallist": return goalList(p);
            case "add_goal": return addGoal(p);
            case "update_goal": return updateGoal(p);
            case "delete_goal": return deleteGoal(p);
            case "tasklist": return taskList(p);
            case "add_task": return addTask(p);
            case "update_task": return updateTask(p);
            case "delete_task": return deleteTask(p);
            case "update_calendar_id": return updateCalendarId(p);
            case "notification_list": return notificationList(p);
            case "sync": return sync(p);
            default: return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** application/x-www-form-urlencoded, UTF-8 (Volley's getParams encoding). */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** multipart/form-data parts by name. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
            if (next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : "", Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- account

    private JSONObject login(Map<String, String> p) throws JSONException {
        User u = userByEmail(v(p, "email"));
        if (u == null || !u.password.equals(v(p, "password"))) {
            return reply(0, "Invalid email or password.");
        }
        u.token = v(p, "token");
        return userReply(reply(1, "Login successful."), u).put("firstName", u.first).put("lastName", u.last).put("emailId", u.email);
    }

    private JSONObject signup(Map<String, String> p) throws JSONException {
        if (userByEmail(v(p, "emailId")) != null) {
            return reply(0, "This email is already registered.");
        }
        User u = new User();
        u.id = newId();
        u.password = v(p, "Password");
        u.token = v(p, "token");
        setUser(u, p, "Profilepic");
        users.put(u.id, u);
        return userReply(reply(1, "Registration successful."), u);
    }

    /**
     * No mail goes out from this stub. Only the reply text says that instructions were sent.
     */
    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        User u = userByEmail(v(p, "emailid"));
        return u == null ? reply(0, "This email is not registered.")
                : reply(1, "Password reset instructions were sent to " + u.email + ".");
    }

    private JSONObject userInfo(Map<String, String> p) throws JSONException {
        User u = users.get(v(p, "userId"));
        if (u == null) {
            return reply(0, "User not found.");
        }
        JSONObject info = new JSONObject().put("Firstname", u.first).put("Lastname", u.last).put("Email", u.email).put("profilepic", u.picture);
        return reply(1, "User info.").put("result", new JSONArray().put(info));
    }

    private JSONObject updateProfile(Map<String, String> p) throws JSONException {
        User u = users.get(v(p, "userid"));
        if (u == null) {
            return reply(0, "User not found.");
        }
        User other = userByEmail(v(p, "emailId"));
        if (other != null && other != u) {
            return reply(0, "This email is already registered.");
        }
        setUser(u, p, "profilePic");
        return reply(1, "Profile updated.");
    }

    private JSONObject changePassword(Map<String, String> p) throws JSONException {
        User u = users.get(v(p, "userid"));
        if (u == null) {
            return reply(0, "User not found.");
        }
        if (!u.password.equals(v(p, "currentpassword"))) {
            return reply(0, "Current password is incorrect.");
        }
        u.password = v(p, "newpassword");
        return reply(1, "Password changed.");
    }

    private JSONObject logout(Map<String, String> p) throws JSONException {
        User u = users.get(v(p, "userid"));
        if (u != null) {
            u.token = "";
        }
        return reply(1, "Logged out.");
    }

    /** Names, email and, when the value is a stored picture name, the picture. */
    private static void setUser(User u, Map<String, String> p, String pictureKey) {
        u.first = v(p, "Firstname");
        u.last = v(p, "lastName");
        u.email = v(p, "emailId").trim();
        if (isStoredName(v(p, pictureKey))) {
            u.picture = v(p, pictureKey);
        }
    }

    private static JSONObject userReply(JSONObject reply, User u) throws JSONException {
        return reply.put("userid", u.id).put("username", u.first + " " + u.last).put("userImage", u.picture);
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (!email.trim().isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- goals

    /** status: equal; due_date: same day as the due date; created: same day as created. */
    private JSONObject goalList(Map<String, String> p) throws JSONException {
        JSONArray result = new JSONArray();
        for (Goal g : goals.values()) {
            if (g.userId.equals(v(p, "userid")) && matches(v(p, "status"), g.status)
                    && matches(day(v(p, "due_date")), g.due) && matches(day(v(p, "created")), day(g.created))) {
                result.put(goalJson(g));
            }
        }
        return reply(1, result.length() + " goal(s).").put("result", result);
    }

    private JSONObject addGoal(Map<String, String> p) throws JSONException {
        return reply(1, "Goal added.").put("goal_id", newGoal(p).id);
    }

    private JSONObject updateGoal(Map<String, String> p) throws JSONException {
        Goal g = goals.get(v(p, "goal_id"));
        if (g == null || !g.userId.equals(v(p, "user_id"))) {
            return reply(0, "Goal not found.");
        }
        setGoal(g, p);
        return reply(1, "Goal updated.");
    }

    private JSONObject deleteGoal(Map<String, String> p) throws JSONException {
        Goal g = goals.get(v(p, "goalid"));
        if (g != null && !g.userId.equals(v(p, "user_id"))) {
            return reply(0, "Goal not found.");
        }
        deleteGoal(v(p, "goalid"));
        return reply(1, "Goal deleted.");
    }

    private Goal newGoal(Map<String, String> p) {
        Goal g = new Goal();
        g.id = newId();
        g.userId = v(p, "user_id");
        g.created = stamp(v(p, "created"));
        setGoal(g, p);
        goals.put(g.id, g);
        return g;
    }

    /** The fields add_goal, update_goal and sync send under the same keys; created stays. */
    private static void setGoal(Goal g, Map<String, String> p) {
        g.title = v(p, "goaltitle");
        g.description = v(p, "goalDescription");
        g.due = day(v(p, "duedate"));
        g.status = v(p, "CompleteStatus").isEmpty() ? "0" : v(p, "CompleteStatus");
        g.completion = day(v(p, "completiondate"));
        g.measured = v(p, "measured");
        if (isStoredName(v(p, "goal_image"))) {
            g.image = v(p, "goal_image");
        }
    }

    /** Deleting a goal deletes its tasks. */
    private void deleteGoal(String id) {
        goals.remove(id);
        tasks.values().removeIf(t -> t.goalId.equals(id));
    }

    private JSONObject goalJson(Goal g) throws JSONException {
        int taskCount = 0;
        for (Task t : tasks.values()) {
            if (t.goalId.equals(g.id)) {
                taskCount++;
            }
        }
        return new JSONObject().put("goalId", g.id).put("goaltitle", g.title).put("goalDescription", g.description)
                .put("duedate", g.due).put("Taskcount", taskCount).put("goalcompletiontype", g.status)
                .put("completiondate", g.completion).put("goal_image", g.image).put("measured", g.measured).put("created", g.created);
    }

    private Goal goalByTitle(String userId, String title) {
        for (Goal g : goals.values()) {
            if (g.userId.equals(userId) && !title.isEmpty() && g.title.equals(title)) {
                return g;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tasks

    /**
     * goal, zone, status: equal. type: "week" = due from now to the end of this week (Monday to
     * Sunday), "over_due" = due before now, anything else no filter. due_date alone: due that day;
     * due_date and to_date: due day in that range, both ends included; to_date alone: no filter.
     * created: created that day.
     */
    private JSONObject taskList(Map<String, String> p) throws JSONException {
        String now = LocalDateTime.now().format(DATE_TIME);
        String sunday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).toString();
        String from = day(v(p, "due_date")), to = day(v(p, "to_date"));
        JSONArray result = new JSONArray();
        for (Task t : tasks.values()) {
            String due = day(t.due);
            boolean dueInRange = from.isEmpty() || (to.isEmpty() ? due.equals(from) : due.compareTo(from) >= 0 && due.compareTo(to) <= 0);
            boolean ofType;
            switch (v(p, "type").toLowerCase()) {
                case "week": ofType = t.due.compareTo(now) >= 0 && due.compareTo(sunday) <= 0; break;
                case "over_due": ofType = t.due.compareTo(now) < 0; break;
                default: ofType = true;
            }
            if (t.userId.equals(v(p, "user_id")) && matches(v(p, "goal"), t.goalId) && matches(v(p, "zone"), t.zone)
                    && matches(v(p, "status"), t.status) && matches(day(v(p, "created")), day(t.created)) && dueInRange && ofType) {
                result.put(taskJson(t));
            }
        }
        return reply(1, result.length() + " task(s).").put("result", result);
    }

    private JSONObject addTask(Map<String, String> p) throws JSONException {
        Goal g = goals.get(v(p, "goal_id"));
        if (g == null || !g.userId.equals(v(p, "user_id"))) {
            return reply(0, "Goal not found.");
        }
        return reply(1, "Task added.").put("task_id", newTask(p).id);
    }

    private JSONObject updateTask(Map<String, String> p) throws JSONException {
        Task t = tasks.get(v(p, "task_id"));
        if (t == null || !t.userId.equals(v(p, "user_id"))) {
            return reply(0, "Task not found.");
        }
        setTask(t, p);
        return reply(1, "Task updated.");
    }

    private JSONObject deleteTask(Map<String, String> p) throws JSONException {
        Task t = tasks.get(v(p, "id"));
        if (t != null && !t.userId.equals(v(p, "user_id"))) {
            return reply(0, "Task not found.");
        }
        tasks.remove(v(p, "id"));
        return reply(1, "Task deleted.");
    }

    /** calendar_task = [{"taskid", "calendar_taskid", "tempID"}]: each task keeps its device event id. */
    private JSONObject updateCalendarId(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray(v(p, "calendar_task"));
        for (int i = 0; i < list.length(); i++) {
            Task t = tasks.get(list.getJSONObject(i).optString("taskid"));
            if (t != null) {
                t.calendarId = list.getJSONObject(i).optString("calendar_taskid");
            }
        }
        return reply(1, "Calendar ids updated.");
    }

    private Task newTask(Map<String, String> p) {
        Task t = new Task();
        t.id = newId();
        t.userId = v(p, "user_id");
        t.created = stamp(v(p, "created"));
        setTask(t, p);
        tasks.put(t.id, t);
        return t;
    }

    /** The fields add_task, update_task and sync send under the same keys; created stays. */
    private void setTask(Task t, Map<String, String> p) {
        Goal g = goals.get(v(p, "goal_id"));
        if (g == null) {
            // sync sends goal_id "0" for a goal that had no server id yet; it names the goal by title
            g = goalByTitle(t.userId, v(p, "goal_title"));
        }
        t.goalId = g == null ? "0" : g.id;
        t.title = v(p, "tasktitle");
        t.description = v(p, "taskDescription");
        t.start = dateTime(v(p, "start_date"), true);
        t.due = dateTime(v(p, "duedate"), true);
        t.completion = dateTime(v(p, "completiondate"), false);
        t.impact = v(p, "impact");
        t.priority = v(p, "priority");
        if (!v(p, "status").isEmpty()) {
            t.status = v(p, "status");
        }
        if (p.containsKey("zone")) {
            t.zone = v(p, "zone");
            t.type = v(p, "type");
        }
        // as TaskBll.updateZoneAndType: impact/priority -> zone and type; other pairs change nothing
        switch (t.impact + "/" + t.priority) {
            case "3/3": case "3/2": t.zone = "4"; t.type = "4"; break;
            case "2/3": case "1/3": case "1/2": t.zone = "3"; t.type = "3"; break;
            case "2/2": case "3/1": case "2/1": t.zone = "2"; t.type = "1"; break;
            case "1/1": t.zone = "1"; t.type = "2"; break;
            default: break;
        }
    }

    private JSONObject taskJson(Task t) throws JSONException {
        Goal g = goals.get(t.goalId);
        return new JSONObject().put("taskId", t.id).put("goalid", t.goalId).put("tasktitle", t.title)
                .put("taskDescription", t.description).put("prority", t.priority).put("impact", t.impact)
                .put("duedate", t.due).put("completiondate", t.completion).put("goal_title", g == null ? "" : g.title)
                .put("goal_desc", g == null ? "" : g.description).put("status", t.status).put("calendar_task_id", t.calendarId)
                .put("zone", t.zone).put("type", t.type).put("start_date", t.start).put("created", t.created);
    }

    // ---------------------------------------------------------------- notifications, sync, pictures

    /** The user's notifications, newest first. */
    private JSONObject notificationList(Map<String, String> p) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            User u = users.get(n.userId);
            if (n.userId.equals(v(p, "user_id"))) {
                result.put(new JSONObject().put("user_id", n.userId).put("message", n.message)
                        .put("first_name", u == null ? "" : u.first).put("last_name", u == null ? "" : u.last)
                        .put("created", n.created).put("time", n.time));
            }
        }
        return reply(1, result.length() + " notification(s).").put("result", result);
    }

    /**
     * Applies syncvalue (SyncAPI's layout): goals Add, Update, Delete, then tasks (so a task Add can
     * name a goal added in the same sync), then users' Update and notifications' Add. One result
     * per applied entry, in that order: type 1 goal / 2 task / 3 user, action 1 add / 2 update /
     * 3 delete, index, id (the server id). An Update of an unknown id is not applied.
     */
    private JSONObject sync(Map<String, String> p) throws JSONException {
        JSONObject in = new JSONObject(v(p, "syncvalue"));
        JSONArray result = new JSONArray();
        JSONObject goal = in.optJSONObject("pivi_goal"), task = in.optJSONObject("pivi_task");

        for (Map<String, String> e : entries(goal, "Add")) {
            result.put(row(1, 1, v(e, "index"), newGoal(e).id));
        }
        for (Map<String, String> e : entries(goal, "Update")) {
            Goal g = goals.get(v(e, "goal_id"));
            if (g != null) {
                setGoal(g, e);
                result.put(row(1, 2, v(e, "index"), g.id));
            }
        }
        // Delete entries carry no index: the result's index is the entry's 1-based place in its
        // Delete list, which SyncAPI uses to drop its pending local row. Deleting an id the server
        // no longer has counts as done.
        List<Map<String, String>> deleted = entries(goal, "Delete");
        for (int i = 0; i < deleted.size(); i++) {
            deleteGoal(v(deleted.get(i), "goal_id"));
            result.put(row(1, 3, String.valueOf(i + 1), v(deleted.get(i), "goal_id")));
        }

        for (Map<String, String> e : entries(task, "Add")) {
            result.put(row(2, 1, v(e, "index"), newTask(e).id));
        }
        for (Map<String, String> e : entries(task, "Update")) {
            Task t = tasks.get(v(e, "task_id"));
            if (t != null) {
                setTask(t, e);
                result.put(row(2, 2, v(e, "index"), t.id));
            }
        }
        deleted = entries(task, "Delete");
        for (int i = 0; i < deleted.size(); i++) {
            tasks.remove(v(deleted.get(i), "id"));
            result.put(row(2, 3, String.valueOf(i + 1), v(deleted.get(i), "id")));
        }

        for (Map<String, String> e : entries(in.optJSONObject("pivi_users"), "Update")) {
            User u = users.get(v(e, "userid"));
            if (u != null) {
                User other = userByEmail(v(e, "emailId"));
                if (other != null && other != u) {
                    e.put("emailId", u.email);   // an email another account holds is not taken over
                }
                setUser(u, e, "Profilepic");
                u.password = v(e, "Password").isEmpty() ? u.password : v(e, "Password");
                u.token = v(e, "token");
                result.put(row(3, 2, v(e, "index"), u.id));
            }
        }

        List<Map<String, String>> added = entries(in.optJSONObject("pivi_notification"), "Add");
        for (Map<String, String> e : added) {
            Note n = new Note();
            n.userId = v(e, "userid");
            n.message = v(e, "message");
            String[] created = v(e, "created").trim().split(" ", 2);   // the app sends the day only
            n.created = created[0];
            n.time = created.length > 1 ? created[1] : LocalTime.now().format(TIME_OF_DAY);
            notes.add(n);
        }
        if (!added.isEmpty()) {
            // A result of another type makes SyncAPI clear its local notifications, the ones just
            // received; without it they would be sent (and stored) again by every sync.
            result.put(new JSONObject().put("type", 4).put("action", 1));
        }
        return reply(1, "Sync completed.").put("result", result);
    }

    /** The entries of section[key], each as its keys and string values. */
    private static List<Map<String, String>> entries(JSONObject section, String key) throws JSONException {
        List<Map<String, String>> list = new ArrayList<>();
        JSONArray array = section == null ? null : section.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            Map<String, String> entry = new HashMap<>();
            for (Iterator<String> keys = array.getJSONObject(i).keys(); keys.hasNext(); ) {
                String k = keys.next();
                entry.put(k, array.getJSONObject(i).optString(k));
            }
            list.add(entry);
        }
        return list;
    }

    private static JSONObject row(int type, int action, String index, String id) throws JSONException {
        JSONObject row = new JSONObject().put("type", type).put("action", action).put("id", id);
        return index.isEmpty() ? row : row.put("index", Integer.parseInt(index));
    }

    /** upload: one part "Profilepic" -> its stored name; multiuploadimage: image0..n-1 -> their names in order. */
    private JSONObject upload(String endpoint, Map<String, Part> parts) throws JSONException {
        if (endpoint.equals("upload")) {
            Part part = parts.get("Profilepic");
            return part == null ? new JSONObject().put("success", 0).put("name", "No picture received.")
                    : new JSONObject().put("success", 1).put("name", store(part));
        }
        JSONArray names = new JSONArray();
        for (int i = 0; parts.containsKey("image" + i); i++) {
            names.put(store(parts.get("image" + i)));
        }
        return reply(1, names.length() + " picture(s) uploaded.").put("result", names);
    }

    /** Keeps the bytes under a new name: a fresh number and the file name, with no '/'. */
    private String store(Part part) {
        String name = newId() + "_" + (part.fileName.isEmpty() ? "picture.jpg" : part.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        pictures.put(name, part.data);
        return name;
    }

    /** A picture value names a stored picture; "" or a local path (with '/') keeps the current one. */
    private static boolean isStoredName(String picture) {
        return !picture.isEmpty() && !picture.contains("/");
    }

    // ---------------------------------------------------------------- small helpers

    private String newId() {
        return String.valueOf(++lastId);
    }

    private static String v(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject reply(int success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }

    /** An empty filter matches everything. */
    private static boolean matches(String filter, String value) {
        return filter.trim().isEmpty() || filter.trim().equals(value);
    }

    /** yyyy-MM-dd of a date written yyyy-MM-dd, yyyy/MM/dd or MM-dd-yyyy; other text comes back trimmed. */
    private static String day(String text) {
        Matcher m = DATE.matcher(text);
        if (!m.find()) {
            return text.trim();
        }
        return m.group(1) != null ? String.format(Locale.ROOT, "%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))
                : String.format(Locale.ROOT, "%s-%02d-%02d", m.group(6), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
    }

    /**
     * yyyy-MM-dd HH:mm:ss. Hour 24 (the app's "kk" pattern) is 00 of that day, "hh:mm aa" is read
     * too; with no time the day alone, or 00:00:00 when timeNeeded.
     */
    private static String dateTime(String text, boolean timeNeeded) {
        Matcher d = DATE.matcher(text);
        if (!d.find()) {
            return text.trim();
        }
        Matcher t = TIME.matcher(text.substring(d.end()));
        if (!t.find()) {
            return timeNeeded ? day(text) + " 00:00:00" : day(text);
        }
        int hour = Integer.parseInt(t.group(1));
        hour = t.group(4) == null ? hour % 24 : hour % 12 + (t.group(4).equalsIgnoreCase("pm") ? 12 : 0);
        return String.format(Locale.ROOT, "%s %02d:%s:%s", day(text), hour, t.group(2), t.group(3) == null ? "00" : t.group(3));
    }

    /** created as sent (as a date-time), or now when none is sent. */
    private static String stamp(String created) {
        String value = dateTime(created, true);
        return DATE.matcher(value).find() ? value : LocalDateTime.now().format(DATE_TIME);
    }
}
