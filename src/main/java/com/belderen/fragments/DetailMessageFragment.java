/*
 * Composes and sends SMS in one of three modes chosen by type: new message, existing conversation
 * or share. onCreate reads the conversation id and the type, and onCreateView wires the views.
 * configureFragmentForType then sets the conversation field before its messages are loaded into
 * the list. The recipient comes from the contact picker or from a typed number resolved when the
 * field loses focus, and either path replaces the conversation object. onSendClicked sends through
 * DataManager, and each successful send stores the conversation and the message. The first
 * successful send switches the screen to conversation mode and refreshes the list. The credit bar
 * is refreshed on resume and after every successful send.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.activities.CompraCreditoActivity;
import com.belderen.activities.DetailMessageActivity;
import com.belderen.adapters.DetailsMessageAdapter;
import com.belderen.custom_ui.CreditBar;
import com.belderen.custom_ui.InputSMS;
import com.belderen.data.ContactManager;
import com.belderen.data.DatabaseManager;
import com.belderen.interfaces.AcceptTitleInterface;
import com.belderen.interfaces.CreditBarDelegate;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Profile;
import com.belderen.models.contacts.Contact;
import com.belderen.models.db.ConversationDBItem;
import com.belderen.models.db.MessageDBItem;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailMessageFragment extends AbstractFragment
{
    private Profile profile;
    private ConversationDBItem conversation;
    private long conversationId;
    private InputSMS sms;
    private CreditBar credito;
    private DetailsMessageAdapter adapter;
    private ListView list;
    // 0: new message, 1: existing conversation, 2: share message
    private int type;
    private View openContactsBtn;
    private View toBox;
    private EditText toTxt;
    private Form form;
    /**
     * Request code for the phone picker; onActivityResult acts only on results carrying this code.
     */
    private final int REQUEST_SELECT_PHONE_NUMBER = 20;
    private DatabaseManager dbManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle;

        // Saved state wins over arguments because a successful send can change type and
        // conversationId after creation, and onSaveInstanceState stores those newer values.
        if(savedInstanceState != null)
        {
            bundle = savedInstanceState;
        }
        else
        {
            bundle = getArguments();
        }

        if(bundle != null)
        {
            conversationId  = bundle.getLong("_CONVERSATIONID_");
            type = bundle.getInt("_TYPE_");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__detail_message, null);
        setMatchParentParamsToViewGroup(v);

        dbManager = DatabaseManager.getInstance(ctx);

        profile = Profile.getInstance(ctx);

        credito = (CreditBar) v.findViewById(R.id.creditBar);
        sms = (InputSMS) v.findViewById(R.id.sms);
        list = (ListView) v.findViewById(R.id.list);
        openContactsBtn = v.findViewById(R.id.openRubrica);
        toBox = v.findViewById(R.id.toBox);
        toTxt = (EditText) v.findViewById(R.id.selectedTo);
        toTxt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On leaving the recipient field, text matching a phone pattern is resolved as a
                // typed number. Any other text that differs from the current label clears the
                // recipient. The equality checks skip repeated lookups when nothing changed; a
                // typed number is compared as completed, the form the conversation keeps.
                if(!hasFocus)
                {
                    String currValue = toTxt.getText().toString();
                    if(currValue != null && !currValue.isEmpty())
                    {
                        if(Patterns.PHONE.matcher(currValue).matches())
                        {
                            if(!Tools.completeNumber(ctx,currValue).equals(conversation.getPhone()))
                            {
                                onInputNumberCompleted(currValue);
                            }
                        }
                        else
                        {
                            if(!currValue.equals(conversation.getDestinationLabel()))
                            {
                                resetRecipient();
                            }
                        }
                    }
                }
            }
        });

        // Must run before the message query below, since it is what assigns conversation for each
        // mode.
        configureFragmentForType();

        List<MessageDBItem> messageList = dbManager.getMessagesFromConversation(conversation.getId());
        // A null result from the database becomes an empty list, so the adapter always gets a list
        // and the empty view shows instead.
        if (messageList == null)
        {
            messageList = new ArrayList<MessageDBItem>();
        }

        adapter = new DetailsMessageAdapter(messageList);
        list.setAdapter(adapter);
        list.setEmptyView(v.findViewById(R.id.emptyList));

        openContactsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picking with the phone content type returns a single phone row, not a whole
                // contact. The resolveActivity check skips the launch when no installed app can
                // handle it.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                if (intent.resolveActivity(ctx.getPackageManager()) != null)
                {
                    startActivityForResult(intent, REQUEST_SELECT_PHONE_NUMBER);
                }
            }
        });

        sms.setCustomAction(new CustomAction()
        {
            @Override
            public void performAction()
            {
                onSendClicked();
            }
        });

        // The form only checks that the recipient field is not empty; onSendClicked consults it
        // outside conversation mode.
        form = new Form();

        Validate recipientValidator = new Validate(toTxt);
        recipientValidator.addValidator(new NotEmptyValidator(ctx));
        form.addValidates(recipientValidator);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putLong("_CONVERSATIONID_",conversationId);
        outState.putInt("_TYPE_",type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_SELECT_PHONE_NUMBER && resultCode == Activity.RESULT_OK)
        {
            Uri contactUri = data.getData();
            // The column order here fixes the cursor indexes read below: 0 is the phone row id, 1
            // the number and 2 the display name.
            String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            Cursor cursor = ctx.getContentResolver().query(contactUri, projection, null, null, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    int recipientId = cursor.getInt(0);
                    String number = cursor.getString(1);
                    String label = cursor.getString(2);

                    // The picked phone row's id serves as the recipient id. A stored conversation
                    // for it is reused; otherwise a new one gets the name and the completed
                    // number. The field shows the name, while the SMS input gets the number as
                    // picked.
                    conversation = dbManager.getConversationFromRecipientId(recipientId);
                    if(conversation == null)
                    {
                        conversation = new ConversationDBItem();
                        conversation.setRecipientId(recipientId);
                        conversation.setContactName(label);

                        conversation.setPhone(Tools.completeNumber(ctx,number));
                    }

                    toTxt.setText(label);
                    sms.setDestinationNumber(number);
                }
            }

            // Any exception from close is ignored, which also covers a query that returned no
            // cursor.
            try
            {
                cursor.close();
            }
            catch(Exception e)
            {}
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes the credit each time the screen returns to the foreground.
        updateCredito();
    }

    @Override
    protected boolean enableSpiceManager()
    {
        return true;
    }

    /**
     * Any type outside the three known modes falls back to the conversation label.
     */
    @Override
    protected String getViewLabel()
    {
        int labelResId;

        switch(type)
        {
            case DetailMessageActivity.TYPE_NEW:
                labelResId = R.string.path__detailNewMessageFragment;
                break;
            case DetailMessageActivity.TYPE_CONVERSATION:
                labelResId = R.string.path__detailMessageFragment;
                break;
            case DetailMessageActivity.TYPE_SHARE:
                labelResId = R.string.path__shareNewMessageFragment;
                break;
            default:
                labelResId = R.string.path__detailMessageFragment;
                break;
        }

        return getString(labelResId);
    }

    /**
     * Normalises the typed number with completeNumber and starts a new recipient from it. If the
     * number belongs to a known contact, adopts its name, id and stored conversation id. The phone
     * is set in every case.
     */
    private void onInputNumberCompleted(String newValue)
    {
        newValue = Tools.completeNumber(ctx,newValue);
        conversation = new ConversationDBItem();

        ContactManager cm = ContactManager.getInstance(ctx);
        Contact contact = cm.getContactByPhone(newValue);

        if(contact != null)
        {
            String name = contact.getName();
            long recipientId = contact.getId();

            conversation.setRecipientId(recipientId);
            conversation.setContactName(name);

            long conId = dbManager.getConversationIdFromRecipientId(recipientId);
            conversation.setId(conId);

            // The field shows the contact's name only for a known number; an unknown number stays
            // as typed.
            toTxt.setText(name);
        }

        conversation.setPhone(newValue);
        sms.setDestinationNumber(newValue);
    }

    /**
     * Clears the field and starts an empty conversation, so no earlier recipient stays attached to
     * the next send.
     */
    private void resetRecipient()
    {
        toTxt.setText("");
        conversation = new ConversationDBItem();
    }

    private void onSendClicked()
    {
        // The recipient field, shown outside conversation mode, must not be empty.
        if(type != DetailMessageActivity.TYPE_CONVERSATION && !form.validate())
        {
            return;
        }

        // Sending while the recipient field still has focus happens before the focus-loss handler.
        // Its text is handled here as on focus loss, so the phone read below is current.
        if(toTxt.hasFocus())
        {
            toTxt.getOnFocusChangeListener().onFocusChange(toTxt, false);
        }

        // The phone is read after the focus handling above, so it reflects the latest recipient
        // text.
        DataManager dm = DataManager.getInstance();

        String to = conversation.getPhone();
        final String message = sms.getSMSText();

        ResourceCallback callback = new ResourceCallback()
        {
            @Override
            public void callback(boolean success, Object result)
            {
                // The result may be null; its message is only used to explain a failure.
                WSResponse response = (WSResponse)result;
                String msg = null;
                if(response != null)
                {
                    msg = response.getMessage();
                }

                if (success)
                {
                    updateCredito();

                    // The conversation is stored before the message so the message row can carry
                    // its id.
                    if(conversation.isNewConversation())
                    {
                        long cId = dbManager.createConversation(conversation);
                        conversation.setId(cId);
                    }

                    MessageDBItem mItem = new MessageDBItem(conversation.getId(),conversation.getRecipientId(),message,new Date());
                    dbManager.saveMessage(mItem);

                    // The first successful send in new or share mode switches to conversation
                    // mode. configureForConversation keeps the in-memory conversation because it
                    // is not null. Setting type to 1 makes later sends use sendSms instead of
                    // sendSmsFriend, and the saved state then restores this conversation.
                    if(type != DetailMessageActivity.TYPE_CONVERSATION)
                    {
                        configureForConversation();
                        type = DetailMessageActivity.TYPE_CONVERSATION;
                        conversationId = conversation.getId();
                    }

                    // Reloads from the database so the list includes the message just saved.
                    adapter.refresh(dbManager.getMessagesFromConversation(conversation.getId()));
                }
                else
                {
                    // An empty or missing server message falls back to the generic error text.
                    if(msg == null || msg.isEmpty())
                    {
                        msg = getString(R.string.error__generic);
                    }

                    Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Share mode sends through sendSmsFriend; new and conversation modes use sendSms.
        if(type == DetailMessageActivity.TYPE_SHARE)
        {
            dm.sendSmsFriend(spiceManager,message,to,ctx, callback);
        }
        else
        {
            dm.sendSms(spiceManager,message,to,ctx, callback);
        }
    }

    /**
     * Asks the server for the current credit. On success the bar shows the credit read from the
     * profile; on failure the response message, or the generic error when it is empty, is shown
     * through traceUI.
     */
    private void updateCredito()
    {
        DataManager dataManager = DataManager.getInstance();

        dataManager.getCreditCallback(spiceManager,profile,getDialogManager(),new ResourceCallback()
        {
            @Override
            public void callback(boolean success, Object o)
            {
                if(success)
                {
                    credito.setCredit(profile.getCredit());
                }
                else
                {
                    WSResponse response = (WSResponse)o;
                    String msg = response.getMessage();
                    if(msg == null || msg.isEmpty())
                    {
                        msg = getString(R.string.error__generic);
                    }

                    Tools.traceUI(ctx, msg);
                }
            }
        });
    }

    private CreditBarDelegate cbDelegate = new CreditBarDelegate()
    {
        @Override
        public void onTryFreeClicked()
        {
        }

        @Override
        public void onBuyCreditsClicked()
        {
            // Opens the credit purchase screen from the credit bar.
            Intent i = new Intent(ctx, CompraCreditoActivity.class);
            startActivity(i);
        }
    };

    private void configureFragmentForType()
    {
        // A type that matches none of the cases configures nothing, and conversation stays unset.
        switch(type)
        {
            case DetailMessageActivity.TYPE_NEW:
                configureForNew();
                break;
            case DetailMessageActivity.TYPE_CONVERSATION:
                configureForConversation();
                break;
            case DetailMessageActivity.TYPE_SHARE:
                configureForShare();
                break;
        }
    }

    /**
     * New mode keeps the recipient box visible and starts an empty conversation that the picker or
     * a typed number fills in.
     */
    private void configureForNew()
    {
        credito.setCreditBarDelegate(cbDelegate);
        sms.setSpiceManager(spiceManager);

        conversation = new ConversationDBItem();
    }

    private void configureForConversation()
    {
        // Loads from the database only when no conversation is in memory, which is the case on
        // first entry in this mode.
        if(conversation == null)
        {
            conversation = dbManager.getConversationFromId(String.valueOf(conversationId));
        }

        toBox.setVisibility(View.GONE);

        Activity parent = getActivity();
        if(parent instanceof AcceptTitleInterface)
        {
            ((AcceptTitleInterface)parent).setTitle(conversation.getDestinationLabel());
        }

        credito.setCreditBarDelegate(cbDelegate);

        sms.setSpiceManager(spiceManager);
        // Conversation mode allows editable text that is charged, shows the credit bar, and sets
        // the title only when the host activity implements AcceptTitleInterface.
        sms.setDestinationNumber(conversation.getPhone());
        sms.setSmsEditable(true);
        sms.setSmsAsFree(false);
        credito.setVisibility(View.VISIBLE);
    }

    private void configureForShare()
    {
        // Share mode takes its text from InstanceInfo, locks editing, marks the SMS as free and
        // hides the credit bar. Unlike the other modes, it sets no spice manager or credit
        // delegate.
        InstanceInfo info = InstanceInfo.getInstance();
        sms.setSMSText(info.getMessageSms());
        sms.setSmsEditable(false);
        sms.setSmsAsFree(true);
        credito.setVisibility(View.GONE);

        conversation = new ConversationDBItem();
    }
}
