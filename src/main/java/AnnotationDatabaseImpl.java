/*
 * Fills caller-supplied collections with a fixed table of injection points. For each annotation
 * name it records which classes carry that annotation on which fields or constructors. It also
 * records the set of classes holding any such point and the set of type names treated as bindable.
 * Each fill method only adds to, or replaces entries in, the map or set it is given and returns
 * nothing, so the caller owns every collection. The methods share no state, but the class-name
 * strings must agree across them: the injection-point set lists exactly the classes keyed in the
 * field and constructor tables.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Holds no fields, and every value lives in string literals inside the method bodies. Changing an
 * injection point means editing the matching entry in each method that names the class.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {
   /**
    * Adds field entries under three annotation names (InjectView, Inject, InjectExtra), each into
    * its own inner map keyed by fully qualified class name. The argument must not be null, or the
    * first get throws NullPointerException. Inner maps the caller already holds are kept and added
    * to, so entries for classes not named here survive. An entry for a class named here is
    * replaced by a new set, not merged.
    */
   public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet)
   {
      // The annotation is named by a string, not a class literal, so a misspelled name still
      // compiles and just files every entry below under a different key.
      String annotationClassName = "roboguice.inject.InjectView";
      // Reuse the caller's inner map for this annotation if one exists; otherwise create it and
      // register it in the outer map before filling, so the puts below land in a map the outer map
      // actually holds.
      Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
      if (mapClassWithInjectionNameToFieldSet == null)
      {
         mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
         mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
      }
      // One variable serves every class, but each block assigns a fresh HashSet before adding
      // names. Without that new, later classes would add into the set already stored for the
      // previous class, and the two classes would share one set.
      Set<String> fieldNameSet;

      // Names are plain strings checked by nothing here, so each must equal a field declared in
      // the named class. Insertion order carries no meaning because a HashSet keeps none.
      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("topSaveView");
      fieldNameSet.add("backView");
      fieldNameSet.add("avatarImage");
      fieldNameSet.add("title");
      fieldNameSet.add("mChatMessageListView");
      fieldNameSet.add("bottomHintLayout");
      fieldNameSet.add("imageAdd");
      fieldNameSet.add("bottomHintText");
      fieldNameSet.add("chatGuide");
      fieldNameSet.add("mMessageSend");
      fieldNameSet.add("mMessageEditText");
      // Map.put overwrites, so if the caller's map already had a set for CommentActivity, that set
      // is dropped and only these eleven names remain.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.moment.comment.CommentActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("userContentText");
      fieldNameSet.add("commentListView");
      fieldNameSet.add("likeUsersAndCommemtsLayoutContainer");
      fieldNameSet.add("userAddressText");
      fieldNameSet.add("commentLayoutContainer");
      fieldNameSet.add("imageGridView");
      fieldNameSet.add("statusBarTime");
      fieldNameSet.add("rootLayout");
      fieldNameSet.add("userDeleteText");
      fieldNameSet.add("userTimeText");
      fieldNameSet.add("avatarIv");
      fieldNameSet.add("likeBottomLine");
      fieldNameSet.add("likeUserLayoutContainer");
      fieldNameSet.add("topShared");
      fieldNameSet.add("userName");
      fieldNameSet.add("likeUserGridView");
      fieldNameSet.add("title_back");
      fieldNameSet.add("topPreviewLayout");
      fieldNameSet.add("topSave");
      // MomentPreviewActivity also appears under Inject below. Both entries are kept because they
      // sit in different inner maps, looked up first by annotation name and then by class name.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.moment.preview.MomentPreviewActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      // Field names need only be unique within one class's set; listView or sideBar may also occur
      // in other classes' sets without clashing.
      fieldNameSet.add("listView");
      fieldNameSet.add("selectedTipTv");
      fieldNameSet.add("sideBar");
      fieldNameSet.add("userListEmptyView");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.contact.user_list.UserListFragment", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("avrtarImage");
      fieldNameSet.add("leftTitleBack");
      fieldNameSet.add("addressText");
      fieldNameSet.add("mGridView");
      fieldNameSet.add("saveText");
      fieldNameSet.add("rightTitleImageView");
      fieldNameSet.add("dateTextView");
      fieldNameSet.add("contentText");
      fieldNameSet.add("leftTitleTextView");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.moment.content.MomentContentActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("transferButton");
      fieldNameSet.add("pictureButton");
      fieldNameSet.add("sendMessageButton");
      fieldNameSet.add("rightImage");
      fieldNameSet.add("viewPager");
      fieldNameSet.add("bottomMenus");
      // mChatMessageListView and mMessageEditText also occur for CommentActivity. Sets are per
      // class, so equal names in two classes stay separate entries.
      fieldNameSet.add("mChatMessageListView");
      fieldNameSet.add("bottomButton");
      fieldNameSet.add("titleName");
      fieldNameSet.add("btnFace");
      fieldNameSet.add("topBack");
      fieldNameSet.add("mMessageEditText");
      fieldNameSet.add("avatarImage");
      fieldNameSet.add("faceChooseLayout");
      fieldNameSet.add("chatPreview");
      fieldNameSet.add("titleAlert");
      fieldNameSet.add("mBottomLayout");
      fieldNameSet.add("chatGuide");
      fieldNameSet.add("packetButton");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.chat.edit.ChatEditActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      // SelectUserActivity collects nine view fields here and later gains entries under both
      // Inject and InjectExtra, making it one of two classes present in all three inner maps.
      fieldNameSet.add("userListRadioGroup");
      fieldNameSet.add("myAddedUsersRadioBtn");
      fieldNameSet.add("networkUsersRadioBtn");
      fieldNameSet.add("subTitleTv");
      fieldNameSet.add("titleName");
      fieldNameSet.add("titleLeftBackBtn");
      fieldNameSet.add("titleRightBtn2");
      fieldNameSet.add("titleRightBtn1");
      fieldNameSet.add("userListViewPager");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("tetleText");
      fieldNameSet.add("titleRightAddBtn");
      fieldNameSet.add("titleName");
      fieldNameSet.add("titleLeftBackBtn");
      fieldNameSet.add("userName");
      fieldNameSet.add("saveText");
      fieldNameSet.add("userAvatar");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.contact.adduser.AddContactUserActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      // Fields for BaseDataFragment are keyed by its own name only. Nothing in this method copies
      // them onto any other class's set.
      fieldNameSet.add("listEmptyView");
      fieldNameSet.add("reloadView");
      fieldNameSet.add("loadingView");
      fieldNameSet.add("reloadBtn");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.framework.fragment.BaseDataFragment", fieldNameSet);

      // Single-name blocks follow the same new-then-put pattern. Dropping the new here would add
      // ptrListView into the set just stored for BaseDataFragment and store that same set a second
      // time under TemplateListFragment.
      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("ptrListView");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.tmpl_list.TemplateListFragment", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("userContentText");
      fieldNameSet.add("titleName");
      fieldNameSet.add("commentListView");
      fieldNameSet.add("likeUsersAndCommemtsLayoutContainer");
      fieldNameSet.add("userAddressText");
      fieldNameSet.add("commentLayoutContainer");
      fieldNameSet.add("imageGridView");
      fieldNameSet.add("statusBarTime");
      fieldNameSet.add("rootLayout");
      fieldNameSet.add("userDeleteText");
      fieldNameSet.add("useButton");
      fieldNameSet.add("userTimeText");
      fieldNameSet.add("progressBar");
      fieldNameSet.add("avatarIv");
      fieldNameSet.add("likeBottomLine");
      fieldNameSet.add("likeUserLayoutContainer");
      fieldNameSet.add("topShared");
      fieldNameSet.add("backIv");
      fieldNameSet.add("userName");
      fieldNameSet.add("likeUserGridView");
      fieldNameSet.add("titleBack");
      fieldNameSet.add("topPreviewLayout");
      fieldNameSet.add("topSave");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.circle_tmpl_preview.CircleTemplateActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      // HistoryImagePreviewActivity has view fields only; it gets no Inject or InjectExtra entry,
      // though it still appears in the injection-point set below.
      fieldNameSet.add("topShared");
      fieldNameSet.add("imageView");
      fieldNameSet.add("titleBack");
      fieldNameSet.add("topPreviewLayout");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.main.history.image_preview.HistoryImagePreviewActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      // ResourcesFragment also gets databaseManager and presenter under Inject, so its view fields
      // and its injected objects are found through two different annotation keys.
      fieldNameSet.add("localText");
      fieldNameSet.add("segment");
      fieldNameSet.add("sideBar");
      fieldNameSet.add("localLayout");
      fieldNameSet.add("addText");
      fieldNameSet.add("addLayout");
      fieldNameSet.add("userList");
      fieldNameSet.add("titleBarAddBtn");
      fieldNameSet.add("dialog");
      fieldNameSet.add("noAddUserTips");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.main.resources.ResourcesFragment", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("titleText");
      fieldNameSet.add("statusBarTime");
      fieldNameSet.add("rootLayout");
      fieldNameSet.add("useButton");
      fieldNameSet.add("chatName");
      fieldNameSet.add("progressBar");
      fieldNameSet.add("previewListView");
      fieldNameSet.add("topShared");
      fieldNameSet.add("titleBack");
      fieldNameSet.add("topPreviewLayout");
      fieldNameSet.add("topSave");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.dialog_tmpl_preview.DialogTemplateActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("statusBarTime");
      fieldNameSet.add("rootLayout");
      fieldNameSet.add("chatName");
      fieldNameSet.add("previewListView");
      fieldNameSet.add("topShared");
      fieldNameSet.add("titleBack");
      fieldNameSet.add("topPreviewLayout");
      fieldNameSet.add("topSave");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.chat.preview.ChatPreviewActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      // MomentActivity has the largest view-field set for a moment screen; a name missing here is
      // simply not recorded for that class.
      fieldNameSet.add("userNameText");
      fieldNameSet.add("titleBarRightText");
      fieldNameSet.add("commentListView");
      fieldNameSet.add("imageGridViewEmptyView");
      fieldNameSet.add("contentText");
      fieldNameSet.add("likeUserListEmptyView");
      fieldNameSet.add("contentEdit");
      fieldNameSet.add("likeEdit");
      fieldNameSet.add("commentImage");
      fieldNameSet.add("avatarImage");
      fieldNameSet.add("addressText");
      fieldNameSet.add("mGridView");
      fieldNameSet.add("commentEdit");
      fieldNameSet.add("titleBarRightImg");
      fieldNameSet.add("likeUserGridView");
      fieldNameSet.add("titleBarName");
      fieldNameSet.add("timeText");
      fieldNameSet.add("titleBack");
      fieldNameSet.add("timeTextLayout");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.moment.MomentActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      // SeriesTemplateFragment gets three view fields here, presenter under Inject and
      // intentValueSeriesName under InjectExtra.
      fieldNameSet.add("ptrListView");
      fieldNameSet.add("titleName");
      fieldNameSet.add("titleLeftBackBtn");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateFragment", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("tabBar");
      // MainActivity closes the InjectView table with its single tabBar field; it reappears under
      // Inject with presenter.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.main.MainActivity", fieldNameSet);


      // Reassigning the name and the map variable switches the target. From here on every put goes
      // into the Inject map, and the InjectView map already stored stays as filled above.
      annotationClassName = "com.google.inject.Inject";
      // Same get-or-create step as for InjectView, so an Inject map the caller supplied keeps its
      // other classes.
      mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
      if (mapClassWithInjectionNameToFieldSet == null)
      {
         mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
         mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
      }

      // Inject field entries cover presenters, managers and screens alike. For example,
      // CircleTemplatePresenter gets templateManager here, while CircleTemplateActivity, further
      // down, gets presenter.
      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("templateManager");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.circle_tmpl_preview.CircleTemplatePresenter", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      // MomentPreviewActivity now has two entries: its view fields in the InjectView map and
      // presenter here.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.moment.preview.MomentPreviewActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("mPresenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.moment.comment.CommentActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.contact.user_list.UserListFragment", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      // SplashPresenter lists only userManager, while BaseSplashPresenter below lists
      // updateManager and databaseManager. Each class records just the names given in its own
      // block.
      fieldNameSet.add("userManager");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.splash.SplashPresenter", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("remoteHelper");
      fieldNameSet.add("databaseManager");
      // UserManager also appears in the constructor table, so it has both field and constructor
      // points under the same annotation name. These are kept in separate outer maps, filled by
      // separate methods.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.model.user.UserManager", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("updateManager");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.main.BaseMainPresenter", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("requestManager");
      // UpdateManager also has a constructor entry; its field set here holds only requestManager.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.update.UpdateManager", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("mPresenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.chat.edit.ChatEditActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.splash.SplashActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.tmpl_list.TemplateListFragment", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.circle_tmpl_preview.CircleTemplateActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("databaseManager");
      // Several classes list databaseManager. Each gets its own one-element or two-element set,
      // never a shared one.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.contact.user_list.UserListPresenter", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("templateManager");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.tmpl_list.TemplateListPresenter", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("updateManager");
      fieldNameSet.add("databaseManager");
      // BaseSplashPresenter is the only presenter here with two Inject fields; both names go into
      // one set under one key.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.splash.BaseSplashPresenter", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("databaseManager");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.main.resources.ResourcePresenter", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("databaseManager");
      fieldNameSet.add("presenter");
      // Two names in one set for ResourcesFragment. Splitting them into two put calls with
      // separate sets would leave only the second set, since put replaces.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.main.resources.ResourcesFragment", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("remoteHelper");
      // TemplateManager appears here with remoteHelper, alongside UserManager, which also lists
      // remoteHelper.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.model.template.TemplateManager", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("templateManager");
      fieldNameSet.add("mPresenter");
      // DialogTemplateActivity holds both templateManager and mPresenter, unlike the other preview
      // activities, which list a single presenter field.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.dialog_tmpl_preview.DialogTemplateActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("templateManager");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateListPresenter", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("mPresenter");
      // ChatPreviewActivity uses mPresenter, and MomentActivity below uses presenter. The strings
      // must match each class's actual field name, not a common convention.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.chat.preview.ChatPreviewActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.moment.MomentActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateFragment", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("presenter");
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.main.MainActivity", fieldNameSet);


      // Third switch of target map. Only two classes get InjectExtra entries, and an existing
      // InjectExtra map from the caller is reused as before.
      annotationClassName = "roboguice.inject.InjectExtra";
      mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
      if (mapClassWithInjectionNameToFieldSet == null)
      {
         mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
         mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
      }

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("fromPageName");
      fieldNameSet.add("choiceMode");
      // SelectUserActivity is now present in all three inner maps: InjectView, Inject and
      // InjectExtra.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity", fieldNameSet);

      fieldNameSet = new HashSet<String>();
      fieldNameSet.add("intentValueSeriesName");
      // SeriesTemplateFragment likewise ends up in all three inner maps; this is the last entry
      // the method writes.
      mapClassWithInjectionNameToFieldSet.put("cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateFragment", fieldNameSet);
   }

   /**
    * Adds nothing. No method-level injection points are recorded, so the caller's map is returned
    * exactly as passed, whether empty or not.
    */
   public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet)
   {
   }

   /**
    * Records constructor injection points, all under the Inject name, in the same shape as the
    * field table: annotation name, then class name, then a set of constructor signatures. It uses
    * the same get-or-create for the inner map, and put replaces any set already stored for a
    * class.
    */
   public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet)
   {
      String annotationClassName = "com.google.inject.Inject";
      Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
      if (mapClassWithInjectionNameToConstructorSet == null)
      {
         mapClassWithInjectionNameToConstructorSet = new HashMap<String, Set<String>>();
         mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, mapClassWithInjectionNameToConstructorSet);
      }
      Set<String> constructorSet;

      // A fresh set per class, for the same reason as in the field table: reusing one set would
      // merge signatures across classes.
      constructorSet = new HashSet<String>();
      // Each signature is the JVM constructor name <init>, a colon, then the parameter type. This
      // one is a constructor taking a single javax.inject.Provider, so changing that constructor's
      // parameters means changing this string to match.
      constructorSet.add("<init>:javax.inject.Provider");
      mapClassWithInjectionNameToConstructorSet.put("cn.lordavex.spurious.model.user.UserManager", constructorSet);

      constructorSet = new HashSet<String>();
      // UpdateManager and RequestManager take com.google.inject.Provider rather than the javax
      // one, so the two Provider names must stay distinct in these strings.
      constructorSet.add("<init>:com.google.inject.Provider");
      mapClassWithInjectionNameToConstructorSet.put("cn.lordavex.spurious.update.UpdateManager", constructorSet);

      constructorSet = new HashSet<String>();
      constructorSet.add("<init>:com.google.inject.Provider");
      mapClassWithInjectionNameToConstructorSet.put("cn.lordavex.spurious.support.volley.RequestManager", constructorSet);
   }

   /**
    * Adds thirty class names: exactly the union of class keys in the field and constructor tables
    * above. RequestManager enters only through its constructor entry, and SplashActivity only
    * through its Inject field. A class added to either table belongs here too, to keep this set in
    * line with them. Adding a name twice changes nothing, since the argument is a set.
    */
   public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet)
   {
      // Order here does not follow either table, and none is needed, because HashSet keeps no
      // order.
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.template.circle_tmpl_preview.CircleTemplatePresenter");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.model.user.UserManager");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.update.UpdateManager");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.splash.SplashActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.support.volley.RequestManager");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.template.tmpl_list.TemplateListFragment");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.contact.user_list.UserListPresenter");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.template.tmpl_list.TemplateListPresenter");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.main.resources.ResourcesFragment");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.template.dialog_tmpl_preview.DialogTemplateActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.moment.MomentActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateFragment");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.main.MainActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.moment.preview.MomentPreviewActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.moment.comment.CommentActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.contact.user_list.UserListFragment");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.splash.SplashPresenter");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.moment.content.MomentContentActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.main.BaseMainPresenter");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.chat.edit.ChatEditActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.contact.adduser.AddContactUserActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.framework.fragment.BaseDataFragment");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.main.history.image_preview.HistoryImagePreviewActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.template.circle_tmpl_preview.CircleTemplateActivity");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.splash.BaseSplashPresenter");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.main.resources.ResourcePresenter");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.model.template.TemplateManager");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateListPresenter");
      classesContainingInjectionPointsSet.add("cn.lordavex.spurious.vp.chat.preview.ChatPreviewActivity");
   }

   /**
    * Adds the type names treated as bindable: presenter and manager types, view and widget types,
    * both Provider types, java.lang.String and INT, then up to two fragment manager types. Both
    * Provider names match the parameter types in the constructor table. Existing entries in the
    * caller's set are left in place.
    */
   public void fillBindableClasses(HashSet<String> injectedClasses)
   {
      injectedClasses.add("cn.lordavex.spurious.vp.template.circle_tmpl_preview.CircleTemplatePresenter");
      // Listed separately from com.google.inject.Provider below; the two names are distinct
      // strings, and each matches a constructor signature above.
      injectedClasses.add("javax.inject.Provider");
      injectedClasses.add("cn.lordavex.spurious.vp.moment.MomentPresenter");
      injectedClasses.add("android.support.v4.view.ViewPager");
      injectedClasses.add("cn.lordavex.spurious.support.widget.SegmentControl");
      injectedClasses.add("cn.lordavex.spurious.model.user.UserManager");
      injectedClasses.add("cn.lordavex.spurious.support.widget.ClickableListView");
      injectedClasses.add("cn.lordavex.spurious.vp.main.MainPresenter");
      injectedClasses.add("cn.lordavex.spurious.update.UpdateManager");
      injectedClasses.add("android.view.View");
      injectedClasses.add("cn.lordavex.spurious.vp.moment.preview.MomentPreviewPresenter");
      injectedClasses.add("com.handmark.pulltorefresh.library.PullToRefreshListView");
      injectedClasses.add("cn.lordavex.spurious.vp.chat.edit.ChatEditPresenter");
      injectedClasses.add("cn.lordavex.spurious.support.db.DatabaseManager");
      injectedClasses.add("cn.lordavex.spurious.support.volley.RequestManager");
      // Needed alongside javax.inject.Provider because UpdateManager and RequestManager name this
      // type in their constructor signatures.
      injectedClasses.add("com.google.inject.Provider");
      injectedClasses.add("android.widget.RadioButton");
      injectedClasses.add("cn.lordavex.spurious.vp.moment.comment.CommentPresenter");
      injectedClasses.add("android.widget.FrameLayout");
      injectedClasses.add("INT");
      injectedClasses.add("cn.lordavex.spurious.vp.contact.user_list.UserListPresenter");
      injectedClasses.add("android.widget.RadioGroup");
      injectedClasses.add("cn.lordavex.spurious.vp.template.tmpl_list.TemplateListPresenter");
      injectedClasses.add("android.widget.ListView");
      injectedClasses.add("android.widget.ImageView");
      injectedClasses.add("android.widget.LinearLayout");
      injectedClasses.add("cn.lordavex.spurious.support.widget.ExpandableGridView");
      injectedClasses.add("android.widget.ImageButton");
      injectedClasses.add("cn.lordavex.spurious.support.widget.CircleImageView");
      injectedClasses.add("cn.lordavex.spurious.vp.main.TabBar");
      injectedClasses.add("cn.lordavex.spurious.vp.splash.SplashPresenter");
      injectedClasses.add("cn.lordavex.spurious.support.remote.RemoteHelper");
      injectedClasses.add("java.lang.String");
      injectedClasses.add("cn.lordavex.spurious.support.section_list.SideBar");
      injectedClasses.add("android.widget.TextView");
      injectedClasses.add("com.rockerhieu.emojicon.EmojiconEditText");
      injectedClasses.add("cn.lordavex.spurious.support.widget.ExpandableListView");
      injectedClasses.add("android.widget.Button");
      injectedClasses.add("cn.lordavex.spurious.support.widget.FaceRelativeLayout");
      injectedClasses.add("cn.lordavex.spurious.vp.chat.preview.ChatPreviewPresenter");
      injectedClasses.add("cn.lordavex.spurious.vp.main.resources.ResourcePresenter");
      injectedClasses.add("android.widget.EditText");
      injectedClasses.add("cn.lordavex.spurious.model.template.TemplateManager");
      injectedClasses.add("android.widget.RelativeLayout");
      injectedClasses.add("cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateListPresenter");
      injectedClasses.add("cn.lordavex.spurious.vp.contact.select_user.SelectUserPresenter");
      // The native fragment manager type is added only when FragmentUtil.hasNative is true. The
      // flag is read on each call, so the result depends on its value at that moment.
      if (FragmentUtil.hasNative)
      injectedClasses.add("android.app.FragmentManager");
      // Checked independently of hasNative, so both, one or neither fragment manager name can be
      // added. A set that starts empty ends with 46 to 48 entries.
      if (FragmentUtil.hasSupport)
      injectedClasses.add("android.support.v4.app.FragmentManager");
   }
}
