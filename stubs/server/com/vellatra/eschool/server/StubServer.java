// The stand-in for the app's server (<base>GetInfo.aspx, GetJob.aspx, GetFeedback.aspx), which can't
// be had. It implements the protocol the app's code uses, with in-memory state, seeded from seed.json.
package com.vellatra.eschool.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    /** The key the login screen gives Des2.encrypt. */
    static final String DES_KEY = "DES_KEY_PLACEHOLDER";

    /** Each GetFeedback: device, fContent, mobile, userId. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Seed db;
    private int nextId = 1000;
    private String host;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            db = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        // Listens on the loopback address only, so unlike the app's server it cannot be reached
        // from another machine or from a device on the network.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/Youth/api/";
    }

    /** The last code SendCode made for that mobile, or null. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int img = path.lastIndexOf("/img/");
            if (img >= 0) {
                String name = path.substring(img + 5);
                byte[] data = image(name);
                send(ex, data == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "image/jpeg",
                        data == null ? new byte[0] : data);
                return;
            }
            if (!path.endsWith("GetInfo.aspx") && !path.endsWith("GetJob.aspx") && !path.endsWith("GetFeedback.aspx")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, p);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            JsonObject out;
            synchronized (this) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h != null ? h : "127.0.0.1:" + port();
                out = answer(path, v(p, "action"), p);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> p) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : s.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher m = name.matcher(part.substring(0, h));
            if (!m.find()) continue;
            String val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            p.put(m.group(1), new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** Uploaded images, and seed-N.png: a plain solid-colour placeholder. */
    private byte[] image(String name) throws IOException {
        byte[] data = images.get(name);
        if (data == null && name.matches("seed-\\d+\\.png")) {
            int n = Integer.parseInt(name.replaceAll("\\D", ""));
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n * 0.137f) % 1f, 0.45f, 0.9f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            data = out.toByteArray();
        }
        return data;
    }

    // ---- actions ----

    private JsonObject answer(String path, String action, Map<String, String> p) {
        if (path.endsWith("GetInfo.aspx")) {
            switch (action) {
                case "SendCode": return sendCode(p);
                case "RegUser": return regUser(p);
                case "UserLogin": return userLogin(p);
                case "UserLoginByCode": return userLoginByCode(p);
                case "UserInfo": return userInfo(p);
                case "ForgetPassword": return forgetPassword(p);
                case "ChangePassword": return changePassword(p);
                case "AddOrModifyInfo": return addOrModifyInfo(p);
                case "DelUserInfo": return delUserInfo(p);
                default: break;
            }
        } else if (path.endsWith("GetJob.aspx")) {
            switch (action) {
                case "GetjobKindList": return ok("", "JobKindInfoList", gson.toJsonTree(db.kinds));
                case "GetJobList": return jobList(p);
                case "GetJobInfo": return jobInfo(p);
                case "AddJobPV": return addJobPv(p);
                case "SetFavorite": return setFavorite(p);
                case "DelFavorite": return delFavorite(p);
                case "JobReg": return jobReg(p);
                case "DelJobReg": return delJobReg(p);
                case "GetMyJobList": return myJobList(p);
                case "GetMyFavoriteJobList": return myFavoriteList(p);
                case "GetCompanyInfo": return companyInfo(p);
                case "GetCompanyReview": return companyReview(p);
                case "AddSupport": return addSupport(p);
                case "SetCompany": return setCompany(p);
                case "GetSearchList": return searchList();
                default: break;
            }
        } else if (action.equals("GetFeedback")) {
            Map<String, String> f = new LinkedHashMap<>();
            for (String k : new String[]{"device", "fContent", "mobile", "userId"}) f.put(k, v(p, k));
            feedback.add(f);
            return ok("感谢您的反馈");
        }
        return fail("未知的操作");
    }

    private JsonObject sendCode(Map<String, String> p) {
        String mobile = v(p, "mobile");
        if (mobile.isEmpty()) return fail("请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        // The code is printed to standard output and kept for lastCode rather than sent by SMS,
        // and a new SendCode for the same mobile replaces the code kept before.
        System.out.println("SMS " + mobile + " " + code);
        return ok("验证码已发送");
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = codes.get(v(p, "mobile"));
        return code != null && code.equals(v(p, "code"));
    }

    private JsonObject regUser(Map<String, String> p) {
        if (!codeMatches(p)) return fail("验证码错误");
        if (user(v(p, "mobile")) != null) return fail("该手机号已注册");
        String password = Des.decrypt(v(p, "password"), DES_KEY);
        if (password == null) return fail("密码格式不正确");
        User u = new User();
        u.id = newId();
        u.name = v(p, "name");
        u.mobile = v(p, "mobile");
        u.password = password;
        db.users.add(u);
        return ok("注册成功");
    }

    private JsonObject userLogin(Map<String, String> p) {
        User u = user(v(p, "mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!u.password.equals(Des.decrypt(v(p, "password"), DES_KEY))) return fail("密码错误");
        return ok("登录成功");
    }

    private JsonObject userLoginByCode(Map<String, String> p) {
        if (user(v(p, "mobile")) == null) return fail("该手机号未注册");
        if (!codeMatches(p)) return fail("验证码错误");
        return ok("登录成功");
    }

    private JsonObject userInfo(Map<String, String> p) {
        User u = user(v(p, "mobile"));
        if (u == null) return fail("用户不存在");
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        o.remove("password");
        o.addProperty("pic", abs(u.pic));
        JsonArray pics = new JsonArray();
        for (UserPic pic : u.userpicList) pics.add(obj("pic", abs(pic.pic)));
        o.add("userpicList", pics);
        return ok("", "userInfo", o);
    }

    private JsonObject forgetPassword(Map<String, String> p) {
        User u = user(v(p, "mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!codeMatches(p)) return fail("验证码错误");
        String password = Des.decrypt(v(p, "password"), DES_KEY);
        if (password == null) return fail("密码格式不正确");
        if (!password.equals(Des.decrypt(v(p, "passwordAgain"), DES_KEY))) return fail("两次输入的密码不一致");
        u.password = password;
        return ok("密码修改成功");
    }

    private JsonObject changePassword(Map<String, String> p) {
        User u = user(v(p, "mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!u.password.equals(v(p, "password"))) return fail("原密码错误");
        if (!v(p, "newPassword").equals(v(p, "passwordAgain"))) return fail("两次输入的密码不一致");
        u.password = v(p, "newPassword");
        return ok("密码修改成功");
    }

    private JsonObject addOrModifyInfo(Map<String, String> p) {
        User u = user(v(p, "mobile"));
        if (u == null) return fail("用户不存在");
        if (p.containsKey("name")) u.name = p.get("name");
        if (p.containsKey("gender")) u.gender = p.get("gender");
        if (p.containsKey("profession")) u.profession = p.get("profession");
        if (p.containsKey("birthday")) u.birthday = p.get("birthday");
        if (p.containsKey("email")) u.email = p.get("email");
        if (p.containsKey("ncontent")) u.ncontent = p.get("ncontent");
        if (p.containsKey("label")) u.label = p.get("label");
        if (p.containsKey("skill")) u.skill = p.get("skill");
        if (p.containsKey("eduid1")) {
            u.eduinfolist = new ArrayList<>();
            for (int i = 1; p.containsKey("eduid" + i); i++) {
                Education e = new Education();
                e.id = String.valueOf(i);
                e.education = v(p, "education" + i);
                e.school = v(p, "school" + i);
                e.subject = v(p, "subject" + i);
                e.starttime = v(p, "starttime" + i);
                u.eduinfolist.add(e);
            }
        }
        if (p.containsKey("jobid1")) {
            u.userjob = new ArrayList<>();
            for (int i = 1; p.containsKey("jobid" + i); i++) {
                UserJob j = new UserJob();
                j.id = String.valueOf(i);
                j.company = v(p, "company" + i);
                j.jobdes = v(p, "jobdes" + i);
                j.jobname = v(p, "jobname" + i);
                j.starttime = v(p, "jobstarttime" + i);
                j.endtime = v(p, "jobendtime" + i);
                u.userjob.add(j);
            }
        }
        // pic is "" when the avatar did not change; the photos sent are the new ones only.
        if (!v(p, "pic").isEmpty()) u.pic = store(p.get("pic"));
        for (int i = 1; p.containsKey("pic" + i); i++) {
            if (v(p, "pic" + i).isEmpty()) continue;
            // The app sends its picked photos again with every change until it reloads them: a
            // photo this user already has is kept once.
            byte[] data = Base64.getMimeDecoder().decode(p.get("pic" + i));
            if (u.userpicList.stream().anyMatch(old -> Arrays.equals(data, images.get(old.pic.substring(5))))) continue;
            UserPic pic = new UserPic();
            pic.pic = store(p.get("pic" + i));
            u.userpicList.add(pic);
        }
        return ok("保存成功");
    }

    /** Keeps a Base64 image and gives its address on this server. */
    private String store(String data) {
        if (data.startsWith("http")) return data;
        String name = "u" + newId() + ".jpg";
        images.put(name, Base64.getMimeDecoder().decode(data));
        return "/img/" + name;
    }

    private JsonObject delUserInfo(Map<String, String> p) {
        User u = user(v(p, "mobile"));
        if (u == null) return fail("用户不存在");
        List<?> list;
        switch (v(p, "type")) {
            case "1": list = u.userpicList; break;
            case "2": list = u.eduinfolist; break;
            case "3": list = u.userjob; break;
            default: return fail("类型错误");
        }
        int index = num(v(p, "id"), 0) - 1;
        if (index < 0 || index >= list.size()) return fail("记录不存在");
        list.remove(index);
        for (int i = 0; i < u.eduinfolist.size(); i++) u.eduinfolist.get(i).id = String.valueOf(i + 1);
        for (int i = 0; i < u.userjob.size(); i++) u.userjob.get(i).id = String.valueOf(i + 1);
        return ok("删除成功");
    }

    private JsonObject jobList(Map<String, String> p) {
        int maxId = num(v(p, "maxId"), 0);
        if (maxId <= 0) {
            for (Job j : db.jobs) maxId = Math.max(maxId, num(j.id, 0));
        }
        String remark = v(p, "remark");
        List<Job> found = new ArrayList<>();
        for (Job j : db.jobs) {
            if (num(j.id, 0) > maxId
                    || !matches(p, "jobtype", j.jobtype) || !matches(p, "city", j.city)
                    || !matches(p, "province", j.province) || !matches(p, "btradetype", j.kindId)
                    || !matches(p, "stradeyype", j.subKindId) || !matches(p, "settlement", j.settlement)) continue;
            if (!remark.isEmpty() && !searchText(j).contains(remark)) continue;
            found.add(j);
        }
        JsonArray list = new JsonArray();
        for (Job j : page(found, p)) {
            Company c = company(j.companyId);
            JsonObject o = obj("id", j.id);
            o.addProperty("name", j.name);
            o.addProperty("salary", j.salary);
            o.addProperty("pV", String.valueOf(j.pV));
            o.addProperty("address", j.address);
            o.addProperty("companyName", c.name);
            o.addProperty("logo", abs(c.logo));
            o.addProperty("date", j.jobdate);
            o.addProperty("stamp", j.stamp);
            o.addProperty("time", j.jobtime);
            list.add(o);
        }
        return ok("", "maxId", String.valueOf(maxId), "JobInfoList", list);
    }

    private static boolean matches(Map<String, String> p, String key, String value) {
        return v(p, key).isEmpty() || v(p, key).equals(value);
    }

    /** What a keyword or a filter text of the screen popup is looked for in. */
    private String searchText(Job j) {
        StringBuilder s = new StringBuilder();
        s.append(j.name).append(' ').append(company(j.companyId).name).append(' ').append(j.address)
                .append(' ').append(j.mark).append(' ').append(j.remark).append(' ').append(j.settlement);
        for (Kind k : db.kinds) {
            if (!k.PId.equals(j.kindId)) continue;
            s.append(' ').append(k.kind);
            for (SubKind sub : k.JobSkindInfo) {
                if (sub.id.equals(j.subKindId)) s.append(' ').append(sub.kind);
            }
        }
        return s.toString();
    }

    private JsonObject jobInfo(Map<String, String> p) {
        Job j = job(v(p, "id"));
        if (j == null) return fail("职位不存在");
        Company c = company(j.companyId);
        String uId = v(p, "uId");
        JsonObject o = obj("jobname", j.name);
        o.addProperty("jobtype", j.jobtype);
        o.addProperty("mark", j.mark);
        o.addProperty("settlement", j.settlement);
        o.addProperty("jobdate", j.jobdate);
        o.addProperty("jobtime", j.jobtime);
        o.addProperty("address", j.address);
        o.addProperty("companyname", c.name);
        o.addProperty("companyid", c.id);
        o.addProperty("logo", abs(c.logo));
        o.addProperty("salary", j.salary);
        o.addProperty("handlingtime", c.handlingtime);
        o.addProperty("handlingrate", c.handlingrate);
        o.addProperty("ncontent", j.ncontent);
        o.addProperty("companyscore", score(c.id));
        o.addProperty("collect", favourite(uId, j.id) != null);
        o.addProperty("register", registration(uId, j.id) != null);
        int count = 0;
        JsonArray pics = new JsonArray();
        for (Registration r : db.registrations) {
            if (!r.jId.equals(j.id)) continue;
            count++;
            User u = userById(r.uId);
            if (u != null && !u.pic.isEmpty()) pics.add(obj("pic", abs(u.pic)));
        }
        o.addProperty("regcount", String.valueOf(count));
        o.add("userpic", pics);
        o.addProperty("pic1", abs(j.pic1));
        o.addProperty("pic2", abs(j.pic2));
        o.addProperty("pic3", abs(j.pic3));
        o.addProperty("pic4", abs(j.pic4));
        o.addProperty("pic5", abs(j.pic5));
        return ok("", "JobInfo", o);
    }

    private JsonObject addJobPv(Map<String, String> p) {
        Job j = job(v(p, "id"));
        if (j == null) return fail("职位不存在");
        j.pV++;
        return ok("");
    }

    private JsonObject setFavorite(Map<String, String> p) {
        String uId = v(p, "uId"), jId = v(p, "JId");
        if (userById(uId) == null) return fail("用户不存在");
        if (job(jId) == null) return fail("职位不存在");
        if (favourite(uId, jId) != null) return fail("您已收藏过该职位");
        Favourite f = new Favourite();
        f.id = newId();
        f.uId = uId;
        f.jId = jId;
        f.stamp = now("yyyy/M/d HH:mm:ss");
        db.favourites.add(f);
        return ok("收藏成功");
    }

    private JsonObject delFavorite(Map<String, String> p) {
        Favourite f = favourite(v(p, "uId"), v(p, "JId"));
        if (f == null) return fail("您尚未收藏该职位");
        db.favourites.remove(f);
        return ok("已取消收藏");
    }

    private JsonObject jobReg(Map<String, String> p) {
        String uId = v(p, "uId"), jId = v(p, "JId");
        if (userById(uId) == null) return fail("用户不存在");
        if (job(jId) == null) return fail("职位不存在");
        if (registration(uId, jId) != null) return fail("您已报名该职位");
        Registration r = new Registration();
        r.id = newId();
        r.uId = uId;
        r.jId = jId;
        r.ncontent = v(p, "ncontent");
        r.jobstate = "1";
        r.stamp = now("yyyy/M/d HH:mm:ss");
        db.registrations.add(r);
        return ok("报名成功");
    }

    private JsonObject delJobReg(Map<String, String> p) {
        Registration r = registration(v(p, "uId"), v(p, "jId"));
        if (r == null) return fail("报名记录不存在");
        db.registrations.remove(r);
        return ok("已取消报名");
    }

    private JsonObject myJobList(Map<String, String> p) {
        String uId = v(p, "uId");
        if (userById(uId) == null) return fail("用户不存在");
        JsonArray list = new JsonArray();
        for (Registration r : db.registrations) {
            Job j = job(r.jId);
            if (r.uId.equals(uId) && matches(p, "jobtype", j.jobtype) && matches(p, "jobstate", r.jobstate)) {
                list.add(collection(r.id, uId, j, r.stamp, r.ncontent, r.jobstate));
            }
        }
        return ok("", "MyJobInfoList", list);
    }

    private JsonObject myFavoriteList(Map<String, String> p) {
        String uId = v(p, "uId");
        if (userById(uId) == null) return fail("用户不存在");
        JsonArray list = new JsonArray();
        for (Favourite f : db.favourites) {
            Job j = job(f.jId);
            if (f.uId.equals(uId) && matches(p, "jobtype", j.jobtype)) {
                list.add(collection(f.id, uId, j, f.stamp, "", ""));
            }
        }
        return ok("", "MyJobInfoList", list);
    }

    private JsonObject collection(String id, String uId, Job j, String stamp, String ncontent, String jobstate) {
        Company c = company(j.companyId);
        JsonObject o = obj("id", id);
        o.addProperty("JId", j.id);
        o.addProperty("uId", uId);
        o.addProperty("jobname", j.name);
        o.addProperty("JobType", j.jobtype);
        o.addProperty("Salary", j.salary);
        o.addProperty("JobDate", j.jobdate);
        o.addProperty("Mark", j.mark);
        o.addProperty("Address", j.address);
        o.addProperty("CompanyId", c.id);
        o.addProperty("companyname", c.name);
        o.addProperty("Logo", abs(c.logo));
        o.addProperty("stamp", stamp);
        o.addProperty("ncontent", ncontent);
        o.addProperty("jobstate", jobstate);
        return o;
    }

    private JsonObject companyInfo(Map<String, String> p) {
        Company c = company(v(p, "id"));
        if (c == null) return fail("公司不存在");
        JsonObject o = obj("tradekind", c.tradekind);
        o.addProperty("scale", c.scale);
        o.addProperty("address", c.address);
        o.addProperty("handlingtime", c.handlingtime);
        o.addProperty("handlingrate", c.handlingrate);
        o.addProperty("ncontent", c.ncontent);
        o.addProperty("isauth", c.isauth);
        o.addProperty("pic1", abs(c.pic1));
        o.addProperty("pic2", abs(c.pic2));
        o.addProperty("pic3", abs(c.pic3));
        o.addProperty("pic4", abs(c.pic4));
        o.addProperty("pic5", abs(c.pic5));
        JsonArray jobs = new JsonArray();
        for (Job j : db.jobs) {
            if (!j.companyId.equals(c.id)) continue;
            JsonObject row = obj("id", j.id);
            row.addProperty("jobname", j.name);
            row.addProperty("jobdate", j.jobdate);
            row.addProperty("salary", j.salary);
            row.addProperty("address", j.address);
            jobs.add(row);
        }
        o.add("JobInfoList", jobs);
        return ok("", "CompanyInfo", o);
    }

    private JsonObject companyReview(Map<String, String> p) {
        String companyId = v(p, "companyid");
        if (company(companyId) == null) return fail("公司不存在");
        int maxId = num(v(p, "maxId"), 0);
        if (maxId <= 0) {
            for (Review r : db.reviews) maxId = Math.max(maxId, num(r.id, 0));
        }
        List<Review> found = new ArrayList<>();
        for (Review r : db.reviews) {
            if (r.companyId.equals(companyId) && num(r.id, 0) <= maxId) found.add(r);
        }
        found.sort((a, b) -> b.stamp.compareTo(a.stamp));
        JsonArray list = new JsonArray();
        for (Review r : page(found, p)) {
            User u = userById(r.uId);
            JsonObject o = obj("id", r.id);
            o.addProperty("userpic", u == null ? "" : abs(u.pic));
            o.addProperty("username", u == null ? "" : u.name);
            o.addProperty("review", r.review);
            o.addProperty("stamp", r.stamp);
            o.addProperty("support", String.valueOf(r.support));
            o.addProperty("like", r.supporters.contains(v(p, "uId")));
            o.addProperty("score", r.score);
            list.add(o);
        }
        return ok("", "maxId", String.valueOf(maxId), "ReviewInfoList", list);
    }

    private JsonObject addSupport(Map<String, String> p) {
        String uId = v(p, "uId");
        if (userById(uId) == null) return fail("用户不存在");
        for (Review r : db.reviews) {
            if (!r.id.equals(v(p, "jId"))) continue;
            if (r.supporters.contains(uId)) return fail("您已点过有用");
            r.supporters.add(uId);
            r.support++;
            return ok("感谢您的支持");
        }
        return fail("评价不存在");
    }

    private JsonObject setCompany(Map<String, String> p) {
        String uId = v(p, "uId");
        Registration reg = null;
        for (Registration r : db.registrations) {
            if (r.id.equals(v(p, "jId")) && r.uId.equals(uId)) reg = r;
        }
        if (reg == null) return fail("报名记录不存在");
        Review r = new Review();
        r.id = newId();
        r.companyId = job(reg.jId).companyId;
        r.uId = uId;
        r.review = v(p, "review");
        r.score = v(p, "score");
        r.stamp = now("yyyy-MM-dd HH:mm");
        db.reviews.add(r);
        return ok("评价成功");
    }

    private JsonObject searchList() {
        JsonArray list = new JsonArray();
        for (String label : db.labels) list.add(obj("title", label));
        return ok("", "searchInfoList", list);
    }

    // ---- helpers ----

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s;
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int count = Math.max(1, num(v(p, "pageCount"), 10));
        int from = (Math.max(1, num(v(p, "page"), 1)) - 1) * count;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + count));
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now(String format) {
        return new SimpleDateFormat(format, Locale.ROOT).format(new Date());
    }

    /** Seed and uploaded images are kept as "/img/..." and given out on the host asked. */
    private String abs(String s) {
        return s == null ? "" : s.startsWith("/") ? "http://" + host + s : s;
    }

    /** A company's mean review score, one decimal. */
    private String score(String companyId) {
        double sum = 0;
        int n = 0;
        for (Review r : db.reviews) {
            if (r.companyId.equals(companyId)) {
                try {
                    sum += Double.parseDouble(r.score);
                    n++;
                } catch (NumberFormatException ignored) {
                    // not a number: not counted
                }
            }
        }
        return String.format(Locale.ROOT, "%.1f", n == 0 ? 0 : sum / n);
    }

    private User user(String mobile) {
        for (User u : db.users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User userById(String id) {
        for (User u : db.users) if (u.id.equals(id)) return u;
        return null;
    }

    private Job job(String id) {
        for (Job j : db.jobs) if (j.id.equals(id)) return j;
        return null;
    }

    private Company company(String id) {
        for (Company c : db.companies) if (c.id.equals(id)) return c;
        return null;
    }

    private Favourite favourite(String uId, String jId) {
        for (Favourite f : db.favourites) if (f.uId.equals(uId) && f.jId.equals(jId)) return f;
        return null;
    }

    private Registration registration(String uId, String jId) {
        for (Registration r : db.registrations) if (r.uId.equals(uId) && r.jId.equals(jId)) return r;
        return null;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** ret "1", msg, then key/value pairs (a String or a JsonElement each). */
    private static JsonObject ok(String msg, Object... keyValues) {
        JsonObject o = fail(msg);
        o.addProperty("ret", "1");
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof JsonElement) o.add((String) keyValues[i], (JsonElement) value);
            else o.addProperty((String) keyValues[i], (String) value);
        }
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", "0");
        o.addProperty("msg", msg);
        return o;
    }

    // ---- state, as seed.json holds it ----

    private static final class Seed {
        List<Kind> kinds = new ArrayList<>();
        List<Company> companies = new ArrayList<>();
        List<Job> jobs = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Registration> registrations = new ArrayList<>();
        List<Favourite> favourites = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
    }

    private static final class Kind {
        String PId, kind, kindPic;
        List<SubKind> JobSkindInfo = new ArrayList<>();
    }

    private static final class SubKind {
        String id, kind;
    }

    private static final class Company {
        String id, name, logo, tradekind, scale, address, handlingtime, handlingrate, ncontent, isauth;
        String pic1, pic2, pic3, pic4, pic5;
    }

    private static final class Job {
        String id, name, jobtype, kindId, subKindId, companyId, city, province, address, salary, settlement;
        String mark, jobdate, jobtime, remark, ncontent, stamp;
        String pic1, pic2, pic3, pic4, pic5;
        int pV;
    }

    private static final class User {
        String id, name, mobile, password;
        String pic = "", gender = "", profession = "", birthday = "", email = "", ncontent = "", label = "", skill = "";
        List<Education> eduinfolist = new ArrayList<>();
        List<UserPic> userpicList = new ArrayList<>();
        List<UserJob> userjob = new ArrayList<>();
    }

    private static final class Education {
        String id, education, school, subject, starttime;
    }

    private static final class UserJob {
        String id, company, jobdes, jobname, starttime, endtime;
    }

    private static final class UserPic {
        String pic;
    }

    private static final class Registration {
        String id, uId, jId, ncontent, jobstate, stamp;
    }

    private static final class Favourite {
        String id, uId, jId, stamp;
    }

    private static final class Review {
        String id, companyId, uId, review, score, stamp;
        int support;
        List<String> supporters = new ArrayList<>();
    }
}
