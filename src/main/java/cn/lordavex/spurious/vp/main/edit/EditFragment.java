/*
 * Inflates the edit tab and wires its two entry views to MoveToHelper, which opens the chat editor
 * or the moment editor from the hosting activity. The fragment keeps no state of its own.
 */
package cn.lordavex.spurious.vp.main.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.helper.MoveToHelper;

/**
 * 制图: the edit tab. Its two entries open a blank chat editor and a blank moment editor.
 */
public class EditFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_edit, container, false);
        rootView.findViewById(R.id.edit_chat_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is read when the click happens, not stored when the view is created.
                MoveToHelper.moveToChatEditView(getActivity());
            }
        });
        rootView.findViewById(R.id.edit_moment_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoveToHelper.moveToMomentView(getActivity());
            }
        });
        return rootView;
    }
}
