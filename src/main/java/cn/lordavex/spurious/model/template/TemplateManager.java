/*
 * Turns records fetched through the AVOS Cloud SDK into the app's template models. These cover the
 * banner carousel, the grouped template list, the templates of one series, a chat template's users
 * and messages, and a moments-style template with its comments, likes and images. Every public
 * fetch is asynchronous and answers through a QueryCallback rather than a return value. The series
 * and moment fetches first load one record through RemoteHelper, then start several relation
 * queries at once. They merge the replies and call the caller back only when a per-call counter
 * shows that every query has reported.
 */
package cn.lordavex.spurious.model.template;

import cn.lordavex.spurious.global.FetchCallback;
import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.ImageItem;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.Moment;
import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.remote.RemoteHelper;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

/**
 * The single shared instance means the item field below is shared by every caller of
 * fetchTemplateList.
 */
@Singleton
public class TemplateManager implements ITemplateManager {

    /**
     * Loads one record by id and class name for the series, chat and moment fetches.
     */
    @Inject RemoteHelper remoteHelper;

    /**
     * Holds the row that fetchTemplateList built most recently; each row is also added to that
     * call's own list, and that list is what reaches the callback.
     */
    TemplateListItem item;

    /**
     * These three flags tag each reply from queryDataInAVMoment, so fetchMomentData can tell
     * whether a list holds comments, like users or images.
     */
    private static final int COMMENT_FLAG = 0;

    private static final int LIKES_FLAG = 1;

    private static final int IMAGE_FLAG = 2;

    // 用于序列号排序
    Comparator<TemplateSeriesItem> comparator = new Comparator<TemplateSeriesItem>() {
        @Override
        public int compare(TemplateSeriesItem s1, TemplateSeriesItem s2) {
            // Orders by sequence first and by name only when sequences match. Example: sequences 5
            // and 2 give 5 - 2 = 3, so the item with 2 comes first. With equal sequence 3, names
            // "A" and "B" give a negative compareTo, so "A" comes first. s1's name is dereferenced
            // only in that tie case.
            return s1.sequence != s2.sequence ? s1.sequence - s2.sequence : (!s1.getName().equals(s2.getName()) ? s1.getName().compareTo(s2.getName()) : 0);
        }
    };

    @Override
    public void fetchTemplateBannerList(final QueryCallback<List<TemplateBannerItem>> queryCallback) {
        // The cloud function is called with an empty argument map.
        Map<String, Object> params = new HashMap<>();
        AVCloud.callFunctionInBackground("getCarouselList", params, new FunctionCallback<List<Map>>() {

            // This list is created with the callback, so each fetch gets a fresh one. On an error
            // or an empty reply, the caller still receives it empty, alongside the exception.
            List<TemplateBannerItem> list = new ArrayList<>();
            @Override
            public void done(List<Map> maps, AVException e) {
                if(e == null && maps != null && !maps.isEmpty()) {
                    // Each map is one carousel entry. An unrecognised relateType leaves the item's
                    // type unset, but the item is still added.
                    for(Map bannerMap : maps) {
                        TemplateBannerItem item = new TemplateBannerItem();
                        String type = (String) bannerMap.get("relateType");
                        if("picture".equals(type)) {
                            item.setType(TemplateConstant.BANNER_TYPE_EMPTY);
                        } else if ("chatTemplate".equals(type)) {
                            item.setType(TemplateConstant.BANNER_TYPE_DIALOG);
                        } else if ("series".equals(type)) {
                            item.setType(TemplateConstant.BANNER_TYPE_SERIES);
                        } else if ("circleTemplate".equals(type)) {
                            item.setType(TemplateConstant.BANNER_TYPE_CIRCLE);
                        }
                        // The dotted text is looked up as one literal map key, so the cloud
                        // function must return the image URL under exactly that name.
                        item.setImageUrl((String) bannerMap.get("image._url"));
                        item.setObjectId((String) bannerMap.get("relateId"));
                        item.setTitle((String) bannerMap.get("relateTitle"));
                        list.add(item);
                    }
                }
                queryCallback.done(list, e);
            }
        });
    }

    @Override
    public void fetchSeriesTemplateList(String seriesId, final QueryCallback<List<TemplateSeriesItem>> queryCallback) {
        final List<TemplateSeriesItem> seriesList = new ArrayList<>();
        // Counts this call's relation query reports, so overlapping fetches keep their own count.
        final int[] count = {0};

        // Loads the series record with its two relation keys named; querySeriesRelation reads
        // those relations next.
        remoteHelper.queryAVObject(seriesId, "TemplateSeries", new String[] {"circleTemplates", "chatTemplates"}, new QueryCallback<AVObject>() {
            @Override
            public void done(final AVObject result, Exception e) {
                if(e == null) {
                    // querySeriesRelation reports twice, once per template kind, in whatever order
                    // its two queries finish.
                    querySeriesRelation(result, new QueryCallback<List<TemplateSeriesItem>>() {
                        @Override
                        public void done(List<TemplateSeriesItem> result, Exception e) {
                            // The count rises even on failure, so an error in one query cannot
                            // keep the final callback from firing.
                            count[0]++;
                            if(e == null && result != null && !result.isEmpty()) {
                                // A failed or empty reply adds nothing, and the other kind's items
                                // are still returned.
                                seriesList.addAll(result);
                            }

                            // 两个都执行完后，统一返回
                            if(count[0] == 2) {

                                // 排序
                                Collections.sort(seriesList, comparator);

                                // The list passed here is never null. The exception handed on
                                // comes from the second report alone, so a failure in the first
                                // report shows up only as missing items.
                                queryCallback.done(seriesList, e);
                            }
                        }
                    });
                } else {
                    // If the series record itself cannot be loaded, no relation query starts and
                    // the caller gets null.
                    queryCallback.done(null, e);
                }
            }
        });
    }

    @Override
    public void fetchTemplateList(final QueryCallback<List<TemplateListItem>> queryCallback) {
        final List<TemplateListItem> templateList = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();

        // The reply is a list of groups, each with a title and an optional list of series maps.
        AVCloud.callFunctionInBackground("getGroupsWithSeries", params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(final List<Map> maps, AVException e) {
                if(e == null) {
                    // maps is iterated without a null check, so a successful reply must carry a
                    // list. Groups are flattened into one list: a type-0 header row followed by
                    // one type-1 row per series. Example: a group "Hot" with two series yields
                    // three rows: header, series, series.
                    for(Map group : maps) {
                        item = new TemplateListItem();
                        item.setName((String) group.get("title"));
                        item.setType(0);
                        templateList.add(item);

                        List<Map> seriesList = (List<Map>) group.get("series");
                        if(seriesList != null && !seriesList.isEmpty()) {

                            for (Map seriesMap : seriesList) {
                                item = new TemplateListItem();
                                item.setType(1);
                                TemplateSeries templateSeries = new TemplateSeries();
                                // The cast requires the count value to arrive as an Integer.
                                templateSeries.setCount((Integer) seriesMap.get("count"));

                                String type = (String) seriesMap.get("tmplType");
                                // Only "circleTemplates" marks a circle template; any other value,
                                // null included, becomes a dialog template.
                                if("circleTemplates".equals(type)) {
                                    templateSeries.setTemplateType(TemplateConstant.TEMPLATE_TYPE_CIRCLE);
                                } else {
                                    templateSeries.setTemplateType(TemplateConstant.TEMPLATE_TYPE_DIALOG);
                                }
                                templateSeries.setDes((String) seriesMap.get("description"));
                                templateSeries.setSeriesId((String) seriesMap.get("seriesId"));
                                templateSeries.setThumb((String) seriesMap.get("image"));
                                templateSeries.setTemplateId((String) seriesMap.get("tmplId"));
                                templateSeries.setName((String) seriesMap.get("title"));
                                item.setSeries(templateSeries);
                                templateList.add(item);
                            }
                        }
                    }

                    // A successful but empty maps list still yields an empty, non-null list.
                    queryCallback.done(templateList, e);
                } else {
                    // On failure the error is logged and the caller gets null, not an empty list.
                    LogUtil.log.e("错误信息" + e.toString());
                    queryCallback.done(null, e);
                }
            }
        });
    }

    @Override
    public void fetchMessageList(final QueryCallback<List<List>> queryCallback, String templateId) {
        // Loads the chat template record. Its targetResource and selfResource pointers must each
        // hold a name and a file, since both are read below without null checks.
        remoteHelper.queryAVObject(templateId, "ChatTemplate", new String[] {"messages", "targetResource", "selfResource"}, new QueryCallback<AVObject>() {
            @Override
            public void done(final AVObject result, Exception e) {
                if(e == null) {
                    // Once the message query completes, index 0 holds the two users and index 1
                    // holds the messages.
                    final List<List> resultList = new ArrayList<List>();

                    final AVRelation<AVObject> avRelation = result.getRelation("messages");

                    final AVObject avTargetUser = result.getAVObject("targetResource");
                    User targetUser = new User();
                    targetUser.setName(avTargetUser.getString("name"));
                    targetUser.setAvatarPath(avTargetUser.getAVFile("file").getUrl());

                    AVObject avSelfUser = result.getAVObject("selfResource");
                    User selfUser = new User();
                    selfUser.setName(avSelfUser.getString("name"));
                    selfUser.setAvatarPath(avSelfUser.getAVFile("file").getUrl());

                    final List<User> userList = new ArrayList<User>();
                    // This order matters, because transMessageByAVObject treats index 0 as self
                    // and index 1 as the target.
                    userList.add(selfUser);
                    userList.add(targetUser);
                    resultList.add(userList);

                    // Messages come from a second query over the messages relation, and no
                    // ordering is set on that query.
                    AVQuery<AVObject> query = avRelation.getQuery();
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> avObjects, AVException e) {
                            if(e == null) {
                                // Whenever the query succeeds, the caller receives exactly two
                                // entries, even if the message list is empty.
                                if(avObjects != null && !avObjects.isEmpty()) {
                                    List<Message> messageList = transMessageByAVObject(avObjects, userList);
                                    resultList.add(messageList);
                                    queryCallback.done(resultList, e);
                                } else {
                                    // A template without messages still hands on its users.
                                    resultList.add(new ArrayList<Message>());
                                    queryCallback.done(resultList, e);
                                }
                            } else {
                                LogUtil.log.e("错误信息为" + e.toString());
                                // On query failure the caller gets null, even though both users
                                // were already built.
                                queryCallback.done(null, e);
                            }
                        }
                    });
                } else {
                    queryCallback.done(null, e);
                }
            }
        });
    }

    /**
     * 将 AVObject 转变为 Message
     * @param objectList
     * @return
     */
    private List<Message> transMessageByAVObject(List<AVObject> objectList, List<User> users) {
        // Builds one Message per record, keeping the order in which the query returned them.
        List<Message> messageList = new ArrayList<>();
        for(AVObject object : objectList) {
            Message message = new Message();
            String type = object.getString("type");
            boolean isSelf = object.getBoolean("isSelf");
            message.setType(type);
            message.setIsShowTime(object.getBoolean("isShowTime"));
            message.setTime(object.getString("time"));
            message.setIsSelf(isSelf);
            // A self message shows the self avatar and names the target; otherwise the roles swap.
            // Example: with self "Me" and target "Bob", a self message gets Me's avatar and target
            // name "Bob". A message from Bob gets Bob's avatar and target name "Me".
            if (message.isSelf()) {
                message.setAvatarPath(users.get(0).getAvatarPath());
                message.setTargetName(users.get(1).getName());
            } else {
                message.setAvatarPath(users.get(1).getAvatarPath());
                message.setTargetName(users.get(0).getName());
            }

            // Only these four types fill a payload field, and receive and transfer both store
            // their amount in sum. Any other type leaves the message with only the shared fields
            // set above.
            if("text".equals(type)) {
                message.setMessageContent(object.getString("content"));
            } else if ("picture".equals(type)){
                message.setPicturePath((object.getAVFile("picture").getUrl()));
            } else if ("receive".equals(type)){
                message.setSum(object.getDouble("sum"));
            } else if ("transfer".equals(type)){
                message.setSum(object.getDouble("sum"));
            }
            messageList.add(message);
        }
        return messageList;
    }

    @Override
    public void fetchMomentData(final QueryCallback<Moment> queryCallback, String templateId) {
        // Loads the moment record. Its user pointer must carry a name and a file, as both are read
        // without null checks.
        remoteHelper.queryAVObject(templateId, "CircleTemplate", new String[] {"contentImage", "comments", "likes", "content", "user"}, new QueryCallback<AVObject>() {
            @Override
            public void done(AVObject result, Exception e) {
                // Created once per call; the three sub-query replies fill it from separate
                // callbacks.
                final Moment moment = new Moment();
                // Counts this call's sub-query reports, so overlapping fetches keep their own count.
                final int[] queryCount = {0};
                if (e == null) {
                    final MomentContent momentContent = new MomentContent();

                    //------------- momentContent 内容 -------------
                    momentContent.setTime(result.getString("time"));
                    momentContent.setUserName(result.getAVObject("user").getString("name"));
                    momentContent.setAvatarPath(result.getAVObject("user").getAVFile("file").getUrl());
                    momentContent.setContent(result.getString("content"));
                    momentContent.setAddress(result.getString("address"));

                    //------------- 下面是关于点赞、评论与大图  -------------
                    queryDataInAVMoment(result, new FetchCallback<List>() {
                        @Override
                        public void done(List result, Exception e, int flag) {
                            // Each of the three sub-queries reports exactly once, so the third
                            // report completes the moment, whichever flag it carries. The count
                            // rises even on error.
                            queryCount[0] ++;
                            // queryDataInAVMoment never passes a null list. An empty or failed
                            // reply leaves that part of the moment untouched.
                            if (e == null && !result.isEmpty()) {
                                if (flag == COMMENT_FLAG) {
                                    moment.setComments(result);
                                } else if (LIKES_FLAG == flag) {
                                    moment.setLikeUsers(result);
                                } else if (IMAGE_FLAG == flag) {
                                    // Images go onto momentContent, which is attached to the
                                    // moment only after all three queries have reported.
                                    momentContent.imageItemList = result;
                                }
                            }

                            // 三个查询都返回后再统一回调
                            if(queryCount[0] == 3) {
                                moment.setMomentContent(momentContent);
                                // The exception handed on comes from the third report alone;
                                // earlier failures appear only as missing data.
                                queryCallback.done(moment, e);
                            }
                        }
                    });
                } else {
                    // If the moment record cannot be loaded, none of the sub-queries start and the
                    // caller gets null.
                    queryCallback.done(null, e);
                }
            }
        });
    }

    /**
     * 获取朋友圈内部评论、点赞与大图，查询从回调返回
     * @param avMoment
     * @param callback
     */
    private void queryDataInAVMoment(AVObject avMoment, final FetchCallback<List> callback) {

        // Three independent queries run at once. Each calls the callback exactly once, with a
        // non-null list and its own flag, even on failure, and fetchMomentData's counter of three
        // depends on that.
        AVRelation<AVObject> commentRelation = avMoment.getRelation("comments");
        AVQuery<AVObject> commentQuery = commentRelation.getQuery();
        // These include calls fetch the commentUser and replyUser pointers together with each
        // comment, so their names and files can be read in the callback.
        commentQuery.include("commentUser");
        commentQuery.include("replyUser");
        commentQuery.findInBackground(new FindCallback<AVObject>() {
            // Created with the callback, so this list is passed on empty when the query fails or
            // finds nothing.
            List<Comment> commentList = new ArrayList<>();

            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if(e == null && avObjects != null && !avObjects.isEmpty()) {
                    for(AVObject avComment : avObjects) {
                        Comment comment = new Comment();

                        comment.setContent(avComment.getString("content"));

                        boolean isReply = avComment.getBoolean("isReply");
                        // replyUser is read only for replies, so a plain comment may lack it.
                        // commentUser is read for every comment and must hold a name and a file.
                        if(isReply) {
                            comment.setReplyToUserName(avComment.getAVObject("replyUser").getString("name"));
                        }

                        comment.setUserName(avComment.getAVObject("commentUser").getString("name"));

                        comment.setShowTime(avComment.getString("time"));

                        comment.setAvatarPath(avComment.getAVObject("commentUser").getAVFile("file").getUrl());

                        commentList.add(comment);
                    }
                }

                callback.done(commentList, e, COMMENT_FLAG);
            }
        });

        AVRelation<AVObject> likeRelation = avMoment.getRelation("likes");
        AVQuery<AVObject> likeQuery = likeRelation.getQuery();
        // Including file lets each liker's avatar URL be read without a further fetch.
        likeQuery.include("file");
        likeQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // The list is built inside the callback, so every reply, including a failed one,
                // passes a non-null list.
                List<User> users = new ArrayList<>();
                if(e == null && avObjects != null && !avObjects.isEmpty()) {
                    for(AVObject avUser : avObjects) {
                        User user = new User();
                        user.setAvatarPath(avUser.getAVFile("file").getUrl());
                        user.setName(avUser.getString("name"));
                        users.add(user);
                    }
                }

                callback.done(users, e, LIKES_FLAG);
            }
        });

        AVRelation<AVObject> imageRelation = avMoment.getRelation("contentImage");
        AVQuery<AVObject> imageQuery = imageRelation.getQuery();
        imageQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                List<ImageItem> imageItems = new ArrayList<ImageItem>();
                if(e == null && avObjects != null && !avObjects.isEmpty()) {
                    for(AVObject avImage : avObjects) {
                        ImageItem imageItem = new ImageItem();
                        // The same url value serves as both the full-size path and the thumbnail
                        // path.
                        imageItem.sourcePath = avImage.getString("url");
                        imageItem.thumbnailPath = avImage.getString("url");
                        imageItems.add(imageItem);
                    }
                }

                // Images carry IMAGE_FLAG, so fetchMomentData stores them on the content, not on
                // the moment.
                callback.done(imageItems, e, IMAGE_FLAG);
            }
        });
    }

    /**
     * Builds a Moment from fixed literal values without any remote call, returning a new object on
     * each call.
     */
    public Moment getMoment(){
        Moment moment = new Moment();

        final MomentContent momentContent = new MomentContent();

        // 假数据的填补
        momentContent.setTime("19:50");
        momentContent.setAvatarPath("http://cdn.example/avatar.jpg");
        momentContent.setUserName("小强");
        momentContent.setContent("今天是个好日子，我们都非常的高兴");
        moment.setMomentContent(momentContent);

        List<User> likeUsers = new ArrayList<>();
        User user = new User();
        user.setAvatarPath("http://cdn.example/avatar.jpg");
        likeUsers.add(user);
        moment.setLikeUsers(likeUsers);

        List<Comment> comments = new ArrayList<>();
        Comment comment = new Comment();
        comment.setShowTime("19:80");
        comment.setAvatarPath("http://cdn.example/avatar.jpg");
        comment.setUserName("小红");
        comment.setContent("我是今天评论的内容，非常高兴");
        comments.add(comment);
        moment.setComments(comments);

        return moment;
    }

    /**
     * 获取聊天模板与朋友圈模板的对象
     * @param result
     * @param queryCallback
     */
    private void querySeriesRelation(AVObject result, final QueryCallback<List<TemplateSeriesItem>> queryCallback) {
        // Two queries run at once, one per template kind. Each calls queryCallback exactly once
        // with a non-null list, even on failure, which lets fetchSeriesTemplateList wait for a
        // count of two.
        AVRelation<AVObject> circleTemplateRelation = result.getRelation("circleTemplates");
        AVQuery<AVObject> circleTemplateQuery = circleTemplateRelation.getQuery();
        // This creation-time order is replaced afterwards by fetchSeriesTemplateList's sort on
        // sequence and name.
        circleTemplateQuery.orderByAscending("createdAt");
        circleTemplateQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                List<TemplateSeriesItem> seriesCircleList = new ArrayList<>();
                if(e == null && avObjects != null && !avObjects.isEmpty()) {
                    for(AVObject avObject : avObjects) {
                        TemplateSeriesItem templateSeriesItem = new TemplateSeriesItem();
                        templateSeriesItem.setDes(avObject.getString("description"));
                        // 朋友圈
                        templateSeriesItem.setTemplateType(TemplateConstant.TEMPLATE_TYPE_CIRCLE);
                        templateSeriesItem.setTemplateId(avObject.getObjectId());
                        templateSeriesItem.setName(avObject.getString("title"));
                        // The sequence read here is the first key the comparator sorts on.
                        templateSeriesItem.sequence = avObject.getInt("uniqueSequence");
                        seriesCircleList.add(templateSeriesItem);
                    }
                }
                queryCallback.done(seriesCircleList, e);
            }
        });

        // This mirrors the circle query above, except that each item is marked as a dialog
        // template.
        AVRelation<AVObject> chatTemplateRelation = result.getRelation("chatTemplates");
        AVQuery<AVObject> chatTemplateQuery = chatTemplateRelation.getQuery();
        chatTemplateQuery.orderByAscending("createdAt");
        chatTemplateQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                List<TemplateSeriesItem> seriesChatList = new ArrayList<>();
                if(e == null && avObjects != null && !avObjects.isEmpty()) {
                    for(AVObject avObject : avObjects) {
                        TemplateSeriesItem templateSeriesItem = new TemplateSeriesItem();
                        templateSeriesItem.setDes(avObject.getString("description"));
                        // 会话
                        templateSeriesItem.setTemplateType(TemplateConstant.TEMPLATE_TYPE_DIALOG);
                        templateSeriesItem.setTemplateId(avObject.getObjectId());
                        templateSeriesItem.setName(avObject.getString("title"));
                        templateSeriesItem.sequence = avObject.getInt("uniqueSequence");
                        seriesChatList.add(templateSeriesItem);
                    }
                }
                // Called on every outcome, so the waiting counter in fetchSeriesTemplateList
                // always reaches two once both queries finish.
                queryCallback.done(seriesChatList, e);
            }
        });
    }
}
