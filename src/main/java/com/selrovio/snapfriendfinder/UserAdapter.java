/*
 * Fills a RecyclerView of user cells from a mixed list: other users' profiles, dial codes and a
 * cell standing for the signed-in user. Each bind reads the item at the holder's position and sets
 * the cell's photo, age badge colour and icons. It also sets a tap listener that opens a profile
 * screen, the Snapchat add page, or the sign-up and feature screens. The signed-in user and demo
 * mode come from the Global application object. Profile photos of other users go through
 * buildImageUrl and extractPublicId, which turn a stored Cloudinary URL into a face-cropped image
 * URL.
 */
package com.selrovio.snapfriendfinder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter {


    /**
     * The constructor replaces this with the caller's list by reference, so getItemCount and bind
     * see the caller's later edits to it.
     */
    List<Object> items = new ArrayList();
    private LayoutInflater inflater;
    private Context context;
    private CountryCodes cache=new CountryCodes();

    public UserAdapter( Context context, List<Object> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Every cell uses the same cell_user layout whatever viewType is; false leaves attaching the
     * view to RecyclerView.
     */
    public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        UserViewHolder holder = null;

        View itemView = inflater.inflate(R.layout.cell_user, parent, false);

        holder = new UserViewHolder(itemView);


        return holder;

    }

@Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by
        // inflateViewHolder.
        bindViewHolder((UserViewHolder)holder, position);
}

@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = inflateViewHolder(parent, viewType);

        return holder;
    }

    public void bindViewHolder(final UserViewHolder holder, final int position) {


        // A position past the end of the list leaves the cell unfilled, but it still gets the tap
        // listener set after this block.
        if(items.size() > position ) {



            // getClass().equals matches UserProfile exactly, not subclasses; any other item,
            // DialCode included, is bound as the signed-in-user cell below.
            if (items.get(holder.getAdapterPosition()).getClass().equals(UserProfile.class)) {

                final UserProfile userProfile = (UserProfile) items.get(holder.getAdapterPosition());

                // An empty photoUrl means no photo, and the layout's own image stays; a null
                // photoUrl would throw on this equals call.
                if(!userProfile.getPhotoUrl().equals("")){

                    try {

                        int sizeInDp = 100; // Size you want

                        // Converts 100 dp to pixels for this screen: at density 2.0 this gives
                        // 200, so Picasso decodes the photo at 200 by 200 pixels and centre-crops
                        // it.
                        int dp = Math.round(TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, sizeInDp, context.getResources()
                                .getDisplayMetrics()));

                        Picasso.with(context).load(buildImageUrl(userProfile.getPhotoUrl())).resize(dp, dp).centerCrop().into(holder.profileImage);

                    } catch (Exception error) {
                        // a failed image load leaves the cell without a photo
                    }

                }

                // Any value other than exactly "Male", including "male" or an empty string, gets
                // the pink badge.
                if (userProfile.getGender().equals("Male")) {

                    holder.ageText.setBackground(ContextCompat.getDrawable(context, R.drawable.accent_circle));
                } else {
                    holder.ageText.setBackground(ContextCompat.getDrawable(context, R.drawable.pink_circle));

                }

                // These flags are strings, and only the exact text "true" turns a badge on.
                if (userProfile.getFeatured().equals("true")) {
                    holder.featuredIcon.setVisibility(View.VISIBLE);
                }

                if (userProfile.getVerified().equals("true")) {
                    holder.verifiedIcon.setVisibility(View.VISIBLE);
                }

                // age is a String, so the text overload of setText is used rather than the one
                // taking a resource id.
                holder.ageText.setText(userProfile.getAge());

            } else {

                //cell for the current user


                 final UserProfile currentProfile = ((Global) context).getCurrentProfile();

                // The signed-in cell has three states: a featured user, an unfeatured user offered
                // the feature button, or no profile at all, offered JOIN NOW. The cast just above
                // is on context itself, so the adapter must be built with the Global application
                // object as its context.
                if (currentProfile != null) {

                    if (currentProfile.getFeatured().equals("true")) {

                        if(!currentProfile.getPhotoUrl().equals("")){

                            // The signed-in user's photo loads from the stored URL as is, without
                            // buildImageUrl or resizing.
                            Picasso.with(context).load(currentProfile.getPhotoUrl()).into(holder.profileImage);

                        }

                        holder.ageText.setText(currentProfile.getAge());

                        if (currentProfile.getGender().equals("Male")) {

                            holder.ageText.setBackground(ContextCompat.getDrawable(context, R.drawable.accent_circle));
                        } else {
                            holder.ageText.setBackground(ContextCompat.getDrawable(context, R.drawable.pink_circle));

                        }


                        if (currentProfile.getFeatured().equals("true")) {
                            holder.featuredIcon.setVisibility(View.VISIBLE);
                        }

                        if (currentProfile.getVerified().equals("true")) {
                            holder.verifiedIcon.setVisibility(View.VISIBLE);
                        }

                    } else {

                        if(!currentProfile.getPhotoUrl().equals("")){

                            Picasso.with(context).load(currentProfile.getPhotoUrl()).into(holder.profileImage);

                        }
                        //show star as btn for featured
                        holder.starIcon.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ic_star));
                        holder.starIcon.setVisibility(View.VISIBLE);
                        holder.featureButton.setVisibility(View.VISIBLE);
                        holder.featureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // When the demo email equals ApiConfig.defaultEmail, the button
                                // leads to HomeActivity rather than FeatureActivity.
                                if (getCurrentMode().equals(ApiConfig.defaultEmail)) {

                                    Intent intent = new Intent(context, HomeActivity.class);
                                    // Every startActivity in this adapter sets
                                    // FLAG_ACTIVITY_NEW_TASK because the context may be the
                                    // application rather than an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);


                                } else {

                                    //intent to featured
                                    Intent intent = new Intent(context, FeatureActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);

                                }

                            }
                        });


                    }



                } else {


                    //show sign in btn

                    holder.ageText.setVisibility(View.GONE);
                    // With nobody signed in, the feature button is reused as the sign-up prompt,
                    // and the age badge is removed from the layout.
                    holder.featureButton.setText("JOIN NOW");
                    holder.featureButton.setVisibility(View.VISIBLE);
                   holder.profileImage.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.icon_user2));

                    holder.featureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //intent to home
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                }


            }
        }

        // A new listener is set on every bind and replaces the old one; a tap reads the holder's
        // current position, which a cell no longer in the list doesn't have.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read again at tap time: NO_POSITION means the cell was removed,
                // and the size check covers a list that shrank since the bind.
                if(holder.getAdapterPosition() != RecyclerView.NO_POSITION && items.size() > holder.getAdapterPosition()) {

                    if (items.get(holder.getAdapterPosition()).getClass().equals(UserProfile.class)) {

                        UserProfile userProfile = (UserProfile) items.get(holder.getAdapterPosition());

                        Intent intent = new Intent(context, UserProfileActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // UserProfile is Serializable, which lets it travel as the PROFILE extra.
                        intent.putExtra("PROFILE", userProfile);
                        context.startActivity(intent);

                    } else if (items.get(holder.getAdapterPosition()).getClass().equals(DialCode.class)) {



                        DialCode dial = (DialCode) items.get(holder.getAdapterPosition());

                        //open snapchat
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                        // A DialCode's code is used as a Snapchat username: it is copied under the
                        // label "username", and then the code "abc" becomes the last path segment
                        // of the add page URL.
                        ClipData clip = ClipData.newPlainText("username", dial.getDialCode());

                        clipboard.setPrimaryClip(clip);

                        showToast("\"" + dial.getDialCode() + "\" is copied to clipboard");

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.snapchat.com/add/" + dial.getDialCode()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else {


                        //cell clicked
                        if (getCurrentMode().equals(ApiConfig.defaultEmail)) {

                            // In demo mode a tap on the signed-in cell goes to HomeActivity.
                            // Otherwise the user's own profile opens with ME set to true, and
                            // nothing happens when no profile is signed in.
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);


                        } else {

                            if(((Global) context.getApplicationContext()).getCurrentProfile()!=null){

                                Intent intent = new Intent(context, UserProfileActivity.class);
                                intent.putExtra("PROFILE", ((Global) context.getApplicationContext()).getCurrentProfile());
                                intent.putExtra("ME", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }

                        }


                    }

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only reused for the position
        // it was built for, and n items can create up to n holders.
        return position;
    }

    private void showToast(String message) {

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }



    /**
     * Looks up the six views of cell_user once per holder so that bind does no view searches.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {


        ImageView profileImage;
        TextView ageText;
        ImageView featuredIcon,verifiedIcon,starIcon;
        Button featureButton;

        public UserViewHolder(View itemView) {
            super(itemView);

            this.profileImage = (ImageView) itemView.findViewById(R.id.cell_profile_img_id);
            this.ageText = (TextView) itemView.findViewById(R.id.txt_cell_age);
            this.featuredIcon = (ImageView) itemView.findViewById(R.id.img_featured);
            this.verifiedIcon = (ImageView) itemView.findViewById(R.id.img_verified);
            this.starIcon = (ImageView) itemView.findViewById(R.id.img_star_cell);
            this.featureButton = (Button) itemView.findViewById(R.id.btn_feature_me_cell);

        }
    }


    /**
     * Returns the demo email from Global; callers compare it with ApiConfig.defaultEmail.
     */
    public String getCurrentMode(){
        // getApplicationContext on the application returns the application itself, so the second
        // call changes nothing.
        return ((Global) context.getApplicationContext().getApplicationContext()).getDemoEmail();
    }


    /**
     * The result is a Cloudinary fill crop 250 wide by 376 high centred on the detected face,
     * always ending in .jpg. An empty id from extractPublicId leaves the URL ending in "/.jpg".
     */
    public String buildImageUrl(String publicUrl) {
        String url = "http://res.cloudinary.com/demostudio/image/upload/c_fill,g_face,h_376,w_250/";

        String publicId = extractPublicId(publicUrl);

        url = url+publicId+".jpg";

        return url;
    }

    /**
     * Takes the text between the first "upload/" and the first ".jpg", so a URL ending in
     * "image/upload/v12/abc.jpg" gives "v12/abc" and any version segment stays in the id. Without
     * ".jpg" the substring call throws and "" is returned. Without "upload/" the slice starts at
     * index 6, because indexOf gives -1 and "upload/" is 7 characters long.
     */
    public static String extractPublicId(String publicUrl) {
        String id = "";
        String lead = "upload/";
        try {
            int start = publicUrl.indexOf(".jpg");

            int startIndex = publicUrl.indexOf("upload/");

            id = publicUrl.substring(startIndex+lead.length(), start);
        } catch (Exception e) {
            // malformed url yields an empty id
        }

        return id;
    }
}
