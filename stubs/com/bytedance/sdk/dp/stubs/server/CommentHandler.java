// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of the items: the comment page of an item ({@code GET /comment/page/?group_id=}),
 * the reply page of a comment ({@code GET /comment/reply/?comment_id=}), posting
 * ({@code /data/comment/add/v1/}: {@code group_id}, {@code text}) and deleting
 * ({@code /data/comment/delete/v1/}: {@code comment_id}, only the user's own comments). The pages
 * know the user by the {@code access_token} in their address; the comment page marks the user's
 * own comments as deletable and talks to the SDK through its bridge ({@code ttdpNative}): it
 * reports its show ({@code trackEvent}), asks which comments the user digged
 * ({@code getDiggedCommentListFor}), reports digg changes ({@code commentUpdateStatus}), asks to
 * delete a comment ({@code deleteComment}), opens a comment's replies ({@code jumpToPage}) and
 * shows a comment the SDK posted ({@code addComment} event).
 */
public final class CommentHandler {

    private CommentHandler() {
    }

    static void register(LocalServer server) {
        server.registerContent("/data/comment/add/v1/", new Add());
        server.registerContent("/data/comment/delete/v1/", new Delete());
        server.register("/comment/page/", new Page(server, false));
        server.register("/comment/reply/", new Page(server, true));
    }

    static String userName(ServerData data, String userId) {
        JSONObject user = data.user(userId);
        return user != null ? user.optString("name") : "用户" + userId;
    }

    static String avatar(String baseUrl, String userId) {
        return baseUrl + "/image/avatar_" + userId + ".png";
    }

    /** Posts a comment; the answer is the new comment with its author's name and avatar. */
    static final class Add implements ApiHandler {

        @Override
        public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
            long groupId = request.longParam("group_id", 0);
            String text = request.require("text").trim();
            if (data.video(groupId) == null && NewsHandler.record(data, groupId) == null) {
                throw new ApiException(ApiException.NOT_FOUND, "item not found: " + groupId);
            }
            if (text.isEmpty() || text.length() > 500) {
                throw new ApiException(ApiException.BAD_PARAM, "bad parameter: text");
            }
            JSONObject comment = data.addComment(groupId, request.userId(), text);
            JSONObject content = new JSONObject();
            content.put("comment_id", String.valueOf(comment.getLong("comment_id")));
            content.put("group_id", groupId);
            content.put("text", text);
            content.put("create_time", comment.getLong("create_time"));
            content.put("user_name", userName(data, request.userId()));
            content.put("user_avatar", avatar(request.baseUrl, request.userId()));
            content.put("comment_count", data.commentsOn(groupId).size());
            return new JSONObject().put("data", content);
        }
    }

    /** Deletes one of the user's own comments. */
    static final class Delete implements ApiHandler {

        @Override
        public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
            long commentId = request.longParam("comment_id", 0);
            JSONObject comment = data.comment(commentId);
            if (comment == null) {
                throw new ApiException(ApiException.NOT_FOUND, "comment not found: " + commentId);
            }
            if (!comment.optString("user_id").equals(request.userId())) {
                throw new ApiException(ApiException.BAD_PARAM, "not the user's comment: " + commentId);
            }
            data.removeComment(commentId);
            JSONObject content = new JSONObject();
            content.put("comment_id", String.valueOf(commentId));
            content.put("comment_count", data.commentsOn(comment.optLong("group_id")).size());
            return new JSONObject().put("data", content);
        }
    }

    /** The comment page of an item, or the reply page of a comment. */
    static final class Page implements HttpHandler {

        private final LocalServer server;
        private final boolean replies;

        Page(LocalServer server, boolean replies) {
            this.server = server;
            this.replies = replies;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"GET".equals(exchange.getRequestMethod())) {
                LocalServer.sendPlain(exchange, 405, "GET only");
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = Protocol.parseForm(query == null ? "" : query);
            ServerData data = server.getData();
            ServerData.Token token = data.validToken(params.get("access_token"));
            String userId = token == null ? null : token.userId;
            String html;
            try {
                html = replies ? replyPage(data, params, userId) : commentPage(data, params, userId, token);
            } catch (NumberFormatException | JSONException e) {
                html = null;
            }
            if (html == null) {
                LocalServer.sendPlain(exchange, 404, "no such page");
                return;
            }
            LocalServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        private String commentPage(ServerData data, Map<String, String> params, String userId,
                                   ServerData.Token token) throws JSONException {
            long groupId = Long.parseLong(String.valueOf(params.get("group_id")));
            if (data.video(groupId) == null && NewsHandler.record(data, groupId) == null) {
                return null;
            }
            String base = server.getBaseUrl();
            List<JSONObject> comments = data.commentsOn(groupId);
            StringBuilder list = new StringBuilder();
            for (JSONObject comment : comments) {
                long id = comment.getLong("comment_id");
                String author = comment.optString("user_id");
                JSONArray replyList = comment.optJSONArray("replies");
                int replyCount = replyList == null ? 0 : replyList.length();
                String replyUrl = base + "/comment/reply/?comment_id=" + id
                        + (token == null ? "" : "&access_token=" + token.value);
                list.append("<li id=\"c").append(id).append("\" data-digg=\"").append(comment.optInt("digg_count"))
                        .append("\"><img src=\"").append(escape(avatar(base, author))).append("\" width=\"32\">")
                        .append("<b>").append(escape(userName(data, author))).append("</b>")
                        .append("<p>").append(escape(comment.optString("text"))).append("</p>")
                        .append("<a class=\"digg\" onclick=\"digg('").append(id).append("')\">赞 <span>")
                        .append(comment.optInt("digg_count")).append("</span></a>");
                if (replyCount > 0) {
                    list.append(" <a class=\"reply\" onclick=\"openReplies(").append(JSONObject.quote(replyUrl))
                            .append(",").append(replyCount).append(")\">").append(replyCount).append("条回复</a>");
                }
                if (userId != null && userId.equals(author)) {
                    list.append(" <a class=\"delete\" onclick=\"del('").append(id).append("')\">删除</a>");
                }
                list.append("</li>\n");
            }
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                    + "<title>评论</title></head><body data-group-id=\"" + groupId + "\">\n"
                    + "<p id=\"empty\"" + (comments.isEmpty() ? "" : " hidden") + ">暂无评论</p>\n"
                    + "<ul id=\"comments\">\n" + list + "</ul>\n<script>\n" + SCRIPT
                    + "start('" + groupId + "'," + comments.size() + ");\n</script></body></html>";
        }

        private String replyPage(ServerData data, Map<String, String> params, String userId) throws JSONException {
            JSONObject comment = data.comment(Long.parseLong(String.valueOf(params.get("comment_id"))));
            if (comment == null) {
                return null;
            }
            String base = server.getBaseUrl();
            StringBuilder list = new StringBuilder();
            JSONArray replyList = comment.optJSONArray("replies");
            for (int i = 0; replyList != null && i < replyList.length(); i++) {
                JSONObject reply = replyList.getJSONObject(i);
                String author = reply.optString("user_id");
                list.append("<li id=\"r").append(reply.optLong("reply_id")).append("\"><img src=\"")
                        .append(escape(avatar(base, author))).append("\" width=\"24\"><b>")
                        .append(escape(userName(data, author))).append(author.equals(userId) ? "（我）" : "")
                        .append("</b><p>").append(escape(reply.optString("text"))).append("</p></li>\n");
            }
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>回复</title></head><body>\n"
                    + "<div id=\"comment\"><b>" + escape(userName(data, comment.optString("user_id"))) + "</b><p>"
                    + escape(comment.optString("text")) + "</p></div>\n<ul id=\"replies\">\n" + list
                    + "</ul></body></html>";
        }
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The comment page's script: the bridge object the SDK answers into
     * ({@code ttdpBridge._handleMessageFromApp}), and the page's calls.
     */
    private static final String SCRIPT = ""
            + "var gid, count, seq = 0, callbacks = {}, digged = {};\n"
            + "window.ttdpBridge = {\n"
            + "  call: function (func, params, cb) {\n"
            + "    var id = 'cb_' + (++seq);\n"
            + "    if (cb) { callbacks[id] = cb; }\n"
            + "    if (window.ttdpNative) {\n"
            + "      ttdpNative.postMessage(JSON.stringify({__msg_type: 'call', func: func, params: params || {}, __callback_id: id}));\n"
            + "    }\n"
            + "  },\n"
            + "  _handleMessageFromApp: function (msg) {\n"
            + "    if (msg.__msg_type === 'event') {\n"
            + "      if (msg.__event_id === 'addComment') { addComment(msg.__params || {}); }\n"
            + "      return;\n"
            + "    }\n"
            + "    var cb = callbacks[msg.__callback_id];\n"
            + "    if (cb) { delete callbacks[msg.__callback_id]; cb(msg.__params || {}); }\n"
            + "  }\n"
            + "};\n"
            + "function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : String(s); return d.innerHTML; }\n"
            + "function setCount(n) { count = n; document.getElementById('empty').hidden = n > 0; }\n"
            + "function showDigg(id) {\n"
            + "  var li = document.getElementById('c' + id); if (!li) { return; }\n"
            + "  var n = parseInt(li.getAttribute('data-digg'), 10) + (digged[id] ? 1 : 0);\n"
            + "  li.querySelector('.digg span').textContent = n;\n"
            + "  li.querySelector('.digg').style.color = digged[id] ? '#FE2C55' : '';\n"
            + "}\n"
            + "function digg(id) {\n"
            + "  digged[id] = !digged[id]; showDigg(id);\n"
            + "  var status = {}; status[id] = digged[id];\n"
            + "  ttdpBridge.call('commentUpdateStatus', status);\n"
            + "}\n"
            + "function del(id) {\n"
            + "  ttdpBridge.call('deleteComment', {commentId: id}, function (p) {\n"
            + "    var li = document.getElementById('c' + (p.comment_id_str || p.comment_id));\n"
            + "    if (li) { li.parentNode.removeChild(li); setCount(count - 1); }\n"
            + "  });\n"
            + "}\n"
            + "function openReplies(url, n) {\n"
            + "  ttdpBridge.call('jumpToPage', {pageName: 'replyDetail', url: url, pageMeta: {replyCount: n}});\n"
            + "}\n"
            + "function addComment(p) {\n"
            + "  var id = p.comment_id_str || p.comment_id;\n"
            + "  var li = document.createElement('li'); li.id = 'c' + id; li.setAttribute('data-digg', '0');\n"
            + "  li.innerHTML = '<img src=\"' + esc(p.user_avatar) + '\" width=\"32\"><b>' + esc(p.user_name) + '</b><p>'\n"
            + "      + esc(p.comment_text) + '</p><a class=\"digg\" onclick=\"digg(\\'' + esc(id) + '\\')\">赞 <span>0</span></a>'\n"
            + "      + ' <a class=\"delete\" onclick=\"del(\\'' + esc(id) + '\\')\">删除</a>';\n"
            + "  var ul = document.getElementById('comments'); ul.insertBefore(li, ul.firstChild);\n"
            + "  setCount(count + 1);\n"
            + "}\n"
            + "function start(groupId, n) {\n"
            + "  gid = groupId; count = n;\n"
            + "  ttdpBridge.call('trackEvent', {event: 'comment_page_show', params: {group_id: gid, comment_count: n}});\n"
            + "  ttdpBridge.call('getDiggedCommentListFor', {gid: gid}, function (p) {\n"
            + "    var list = p.diggedCommentList || [];\n"
            + "    for (var i = 0; i < list.length; i++) { digged[list[i]] = true; showDigg(list[i]); }\n"
            + "  });\n"
            + "}\n";
}
