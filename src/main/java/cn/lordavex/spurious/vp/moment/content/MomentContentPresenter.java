package cn.lordavex.spurious.vp.moment.content;

import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.support.db.DatabaseManager;

public class MomentContentPresenter{
    private DatabaseManager manager;



    public MomentContentPresenter() {
        this.manager = new DatabaseManager();
    }

    /**
     * list is the image path list already joined into one string. The built entry is written to
     * the database through DatabaseManager.
     */
    public void saveContent(String username ,String avatarPath,String content,String list ,String time,String address){
        MomentContent mContent=new MomentContent();
        mContent.setUserName(username);
        mContent.setAvatarPath(avatarPath);
        mContent.setContent(content);
        mContent.setImagePathList(list);
        mContent.setTime(time);
        mContent.setAddress(address);

        manager.saveMomentContentToDB(mContent);
    }



}
