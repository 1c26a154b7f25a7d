/*
 * Inflates the notification layout and has a helper that reads an EditText as an integer.
 */
package in.brivotia.res.res.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.brivotia.res.R;

public class NotificationFragment extends Fragment {

    /**
     * Declared EditText fields; onViewCreated does not bind them to views.
     */
    EditText num1,num2,num3,num4,num5;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_notification,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Empty text gives 0, and other text goes through Integer.valueOf, so text that is not a
     * number throws a NumberFormatException.
     */
    private int getNum(EditText editText)
    {
        String num=editText.getText().toString();
        return !num.equals("")?Integer.valueOf(num):0;
    }
}
