/*
 * Shows one contact's phone numbers, one inflated row per number, each with call, message and
 * favourite controls. The contact and a read-only flag arrive as arguments and are written back in
 * onSaveInstanceState. The rows rely on three lists that share one index: numbers, numbersBoxes
 * and favorites. The listeners find that index by comparing the touched view with each row's
 * views. Calling hands the number back to the host activity and closes it, messaging finds or
 * creates a stored conversation and opens it, and the favourite box adds or removes a stored
 * favourite.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.activities.DetailMessageActivity;
import com.belderen.activities.TabbarActivity;
import com.belderen.data.DatabaseManager;
import com.belderen.models.contacts.Contact;
import com.belderen.models.contacts.PhoneItem;
import com.belderen.models.db.ConversationDBItem;
import com.belderen.models.db.FavoriteDBItem;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsFragment extends AbstractFragment
{
    protected Contact contact;
    private boolean readOnly = false;

    public ImageView image;
    private List<PhoneItem> numbers;
    public ViewHolder[] numbersBoxes;
    private DatabaseManager dbManager;
    private List<FavoriteDBItem> favorites;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if(b != null)
        {
            contact = (Contact)b.getSerializable("_CONTACT_");
            readOnly = b.getBoolean("_READONLY_");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putSerializable("_CONTACT_",contact);
        outState.putBoolean("_READONLY_",readOnly);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__contact_details_layout, null);
        setMatchParentParamsToViewGroup(v);

        dbManager = DatabaseManager.getInstance(ctx);

        LinearLayout list = (LinearLayout)v.findViewById(R.id.container);

        image = (ImageView)list.findViewById(R.id.image);

        int i;
        numbers = contact.getPhones();
        int n = numbers.size();

        // Holds one entry per number, in the same order as numbers; the entry is null when that
        // number is not a stored favourite, so favorites.get(i) always matches numbersBoxes[i].
        favorites = new ArrayList<FavoriteDBItem>(n);
        for(PhoneItem p : numbers)
        {
            favorites.add(dbManager.getFavorite(p.getNumber()));
        }

        numbersBoxes = new ViewHolder[n];
        i = 0;
        TextAppearanceSpan numberSpan = new TextAppearanceSpan(ctx,R.style.contactDetails_number);
        TextAppearanceSpan numberTypeSpan = new TextAppearanceSpan(ctx,R.style.contactDetails_numberType);
        for(PhoneItem pi : numbers)
        {
            numbersBoxes[i] = new ViewHolder();

            numbersBoxes[i].root = inflater.inflate(R.layout.component__phone_item, null);

            numbersBoxes[i].text = (TextView)numbersBoxes[i].root.findViewById(R.id.number);
            numbersBoxes[i].favBtn = (CheckBox)numbersBoxes[i].root.findViewById(R.id.favorite);
            numbersBoxes[i].msgBtn = numbersBoxes[i].root.findViewById(R.id.msgBtn);
            numbersBoxes[i].callBtn = numbersBoxes[i].root.findViewById(R.id.callBtn);

            // The label is the number, a newline, then the type. For number "12345", separatorPos
            // is 5, so the number style covers 0 to 5 and the type style starts at 6, skipping the
            // newline at index 5.
            SpannableString lbl = new SpannableString(pi.getNumber()+"\n"+pi.getType());
            int separatorPos = pi.getNumber().length();
            lbl.setSpan(numberSpan,0,separatorPos,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            lbl.setSpan(numberTypeSpan,separatorPos+1,lbl.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            numbersBoxes[i].text.setText(lbl);

            // The number text stays clickable even in read-only mode, and tapping it behaves like
            // the call button.
            numbersBoxes[i].text.setOnClickListener(clickListener);

            // In read-only mode the buttons are made INVISIBLE, not GONE, so the row keeps its
            // layout, and they get no listeners.
            if(readOnly)
            {
                numbersBoxes[i].msgBtn.setVisibility(View.INVISIBLE);
                numbersBoxes[i].callBtn.setVisibility(View.INVISIBLE);
            }
            else
            {
                numbersBoxes[i].msgBtn.setOnClickListener(clickListener);
                numbersBoxes[i].callBtn.setOnClickListener(clickListener);
            }

            if(favorites.get(i) != null)
            {
                // The box is checked before checkedListener is attached below, so this initial
                // state does not trigger addFavorite.
                numbersBoxes[i].favBtn.setChecked(true);
            }

            numbersBoxes[i].favBtn.setOnCheckedChangeListener(checkedListener);

            list.addView(numbersBoxes[i].root);

            i++;
        }

        Uri imageUri = contact.getImage();
        if(imageUri != null)
        {
            image.setImageURI(imageUri);
        }
        else
        {
            image.setImageResource(R.drawable.contact_placeholder);
        }

        return v;
    }

    @Override
    protected boolean enableSpiceManager()
    {
        return false;
    }

    @Override
    protected String getViewLabel()
    {
        return getString(R.string.path__contactDetailsFragment);
    }

    /**
     * Puts the number on the activity's own launching intent, returns that intent as the result
     * and finishes the activity, so the dialling happens in whoever started it.
     */
    private void onCallPressed(String number)
    {
        Activity parent = getActivity();

        Intent data = parent.getIntent();
        data.putExtra("__NUMBER_TOCALL__",number);
        // 900: result code telling the caller to dial the returned number
        parent.setResult(TabbarActivity.CALL_RESPONSE,data);
        parent.finish();
    }

    private void onMessagePressed(String number)
    {
        // Reuses any conversation already stored for this number. Otherwise it builds one with a 0
        // id and the contact's id and name, saves it, and takes the id that createConversation
        // returns, so the intent below always carries a stored id.
        ConversationDBItem conversation = dbManager.getConversationFromNumber(number);
        if(conversation == null)
        {
            conversation = new ConversationDBItem(0L,contact.getId(),number,contact.getName());
            long cId = dbManager.createConversation(conversation);
            conversation.setId(cId);
        }

        Intent i = new Intent(ctx, DetailMessageActivity.class);
        // 1: open as an existing conversation
        i.putExtra("_TYPE_", DetailMessageActivity.TYPE_CONVERSATION);
        i.putExtra("_CONVERSATIONID_", conversation.getId());
        startActivity(i);
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Scans every row, because the listener is shared and only view identity tells which
            // row and which control was touched.
            for(int i = 0; i < numbersBoxes.length; i++)
            {
                if(v == numbersBoxes[i].callBtn)
                {
                    onCallPressed(numbers.get(i).getNumber());
                }
                else if(v == numbersBoxes[i].msgBtn)
                {
                    onMessagePressed(numbers.get(i).getNumber());
                }
                else if(v == numbersBoxes[i].text)
                {
                    onCallPressed(numbers.get(i).getNumber());
                }
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            for(int i = 0; i < numbersBoxes.length; i++)
            {
                if(buttonView == numbersBoxes[i].favBtn)
                {
                    // Checking creates the favourite object on first use and keeps it in
                    // favorites, so a later uncheck can remove it by the id set here. Checking
                    // again reuses the same object, and addFavorite gives it a new id.
                    FavoriteDBItem favorite = favorites.get(i);

                    if(isChecked)
                    {
                        if(favorite == null)
                        {
                            favorite = new FavoriteDBItem(numbers.get(i).getNumber(),contact.getId());
                            favorites.set(i,favorite);
                        }

                        long id = dbManager.addFavorite(favorite);
                        favorite.setId(id);
                    }
                    else
                    {
                        dbManager.removeFavorite(favorite.getId());
                    }
                }
            }
        }
    };

    /**
     * Per-row view references, looked up once at inflation so the listeners can compare views by
     * identity.
     */
    class ViewHolder
    {
        public View root;
        public TextView text;
        public CheckBox favBtn;
        public View msgBtn;
        public View callBtn;
    }
}
