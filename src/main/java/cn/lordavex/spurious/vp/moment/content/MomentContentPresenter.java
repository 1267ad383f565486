package cn.lordavex.spurious.vp.moment.content;

import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.support.db.DatabaseManager;

public class MomentContentPresenter{
    private DatabaseManager manager;



    public MomentContentPresenter() {
        this.manager = new DatabaseManager();
    }

    /**
     * imagePathList is the image path list already joined into one string. The built entry is written to
     * the database through DatabaseManager.
     */
    public void saveContent(String username ,String avatarPath,String content,String imagePathList ,String time,String address){
        MomentContent momentContent=new MomentContent();
        momentContent.setUserName(username);
        momentContent.setAvatarPath(avatarPath);
        momentContent.setContent(content);
        momentContent.setImagePathList(imagePathList);
        momentContent.setTime(time);
        momentContent.setAddress(address);

        manager.saveMomentContentToDB(momentContent);
    }



}
