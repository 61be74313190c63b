package com.obvera.charity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbAppUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sample.AbLetterFilterListView;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.friend.CommentActivity;
import com.obvera.charity.activity.friend.GroupInfoActivity;
import com.obvera.charity.activity.friend.NearbyActivity;
import com.obvera.charity.activity.friend.NoticeActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.adapter.FriendMsgAdapter;
import com.obvera.charity.adapter.GroupAdapter;
import com.obvera.charity.adapter.PersonalListAdapter;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.CustomInfo;
import com.obvera.charity.bean.CustomList;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.bean.GroupInfo;
import com.obvera.charity.bean.MsgInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.CustomReponse;
import com.obvera.charity.response.FriendListResponse;
import com.obvera.charity.response.GroupResponse;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.Cn2SpellUtil;
import com.obvera.charity.util.DataMoudule;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.SharedUtil;
import com.obvera.charity.widget.dialog.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends BaseFragment implements View.OnClickListener {

    private View mainView;
    private ViewPager viewPager;
    private List<View> viewList = new ArrayList<View>();
   
    private ListView messageLv;
    private RelativeLayout nociteLayout;
    private TextView notciteNumberTv, commentNumberTv, callmeNumberTv, customNumberTv;
    private RelativeLayout commentLayout, callmeLayout, customLayout;
    private ListView friendListView,groupListView;
    private HomePageActivity parentActivity;
    CharityApplication application;
    private AbPullToRefreshView frindToRefreshView, groupToRefreshView;
    private AbLetterFilterListView friendfilterView, groupfilterView;
    private EditText friendserchEt,groupserchEt;
    private TextView friendHeadView, groupHeadView;
    private ImageView serachDelect;
    private RelativeLayout nearLayot;
    
    private List<FriendInfo> personalList = new ArrayList<FriendInfo>();
    private List<FriendInfo> personaShowlList = new ArrayList<FriendInfo>();
    private List<String> charList = new ArrayList<String>();
    
    private List<GroupInfo> totalGrouplList = new ArrayList<GroupInfo>();
    private List<GroupInfo> nogrouplList = new ArrayList<GroupInfo>();
    private List<GroupInfo> grouplList = new ArrayList<GroupInfo>();
    private List<GroupInfo> groupShowList = new ArrayList<GroupInfo>();
    
    /**消息队列*/
    private List<MsgInfo> messagList = new ArrayList<MsgInfo>();
    
    private boolean isReceiverMsg = false;
    private FriendMsgAdapter msgAdapter;
    private GroupAdapter groupAdapter;
    private MessageReceiver msgReceiver;
    private LoginAgainReceiver loginAgainReceiver;
    private CustomProgressDialog pDialog;
    private boolean mHasLoadedOnce = false;
    private AbHttpUtil mAbHttpUtil = null;

    private FriendListResponse friendListResponse;

    private AbImageLoader mAbImageLoader = null;
    
    private int groupCurrentPage = 1;
    private String inputGroup = "";
    
    private boolean isLoginAgain = false;
    
    private boolean isInitView = false;
    
    Handler mHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        if (activity != null && activity instanceof HomePageActivity) {
            parentActivity = (HomePageActivity) activity;
        } else {
            Log.d("lcc", "freindFragment onAttach is faill");
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_friend, container, false);
        application = (CharityApplication) getActivity().getApplication();
        
        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        mAbHttpUtil.setTimeout(10000);
        
        String token = application.getUserId_2() + "," + application.getTokenValue();
        
        mAbHttpUtil.setTaken(token);
        
        //注册消息接收广播
        msgReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter("sendmsg");
        getActivity().registerReceiver(msgReceiver, filter);
        
        //从缓存中获取消息队列
        messagList.clear();
        messagList = DataMoudule.getFriendMsgList(getActivity(), application.getUserId_2());
        if (msgAdapter != null) {
            msgAdapter.updateListView(messagList);
        }
        
        toGetTipNumber();
        
        return mainView;
    }

    @Override
    public void onResume() {
    	
    	if (isLoginAgain && mHasLoadedOnce) {
        	frindToRefreshView.headerRefreshing();
        	MyGroupList();
        	toGetTipNumber();
        	isLoginAgain = false;
		}
    	
        if (msgAdapter != null && messagList != null) {
            msgAdapter.updateListView(messagList);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (msgReceiver != null) {
            getActivity().unregisterReceiver(msgReceiver);
        }
        if (loginAgainReceiver != null) {
            getActivity().unregisterReceiver(loginAgainReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	
    	if (application != null&&application.getUserId_2() == null) {
			mHasLoadedOnce = false;
		}
    	
        if(isVisible() && isVisibleToUser && !mHasLoadedOnce) { 
        	
        	if (!isInitView) {
        		isInitView = true;
        		pDialog = new CustomProgressDialog(getActivity(), "loading");
        		mAbImageLoader = AbImageLoader.getInstance(getActivity());
        		initView(mainView);
        		//注册登录广播
        		IntentFilter  filter = new IntentFilter("sendLoginAgain");
        		loginAgainReceiver = new LoginAgainReceiver();
        		getActivity().registerReceiver(loginAgainReceiver, filter);
        		pDialog.dismiss();
			}
        	
            mHasLoadedOnce = true;
            
            
            if (application.getUserId_2() == null) {
            	Log.d("lcc", "FriendFragment  is  intent to Login");
            	Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            	mHasLoadedOnce = false;
            	return;
            }
            
            toGetFriend();
            MyGroupList();
            
            //从缓存中获取消息队列
            messagList.clear();
            messagList = DataMoudule.getFriendMsgList(getActivity(), application.getUserId_2());
            msgAdapter.updateListView(messagList);
            setUnReadNum();
            getmsgNumber();
            if (messagList == null || messagList.size() <= 0) {
                parentActivity.setBatNumber(0);
            }
            
        } 
        super.setUserVisibleHint(isVisibleToUser);
    } 
    
    public void toGetTipNumber() {
    	setUnReadNum();
        getmsgNumber();
    }
    
    public void clearMessage() {
    	if (messagList != null) {
    		messagList.clear();
    	}
    	mHasLoadedOnce = false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.d("lcc", "friend requestCode:" + requestCode + ". resultCode" + resultCode);
    	if (resultCode == 41 || requestCode == 709) {
    		if (data != null) {
				
                 boolean isLogin = data.getBooleanExtra("loginmark", false);
                 
                 if (isLogin) {
                	messagList.clear();
                    messagList = DataMoudule.getFriendMsgList(getActivity(), application.getUserId_2());
                    msgAdapter.updateListView(messagList);
                    
                    if (messagList.size() <= 0) {
                        parentActivity.setBatNumber(0);
                    }
					
                    setUnReadNum();
                    getmsgNumber();
                    
				    toGetFriend();
				    MyGroupList();
				    mHasLoadedOnce = true;
				}else {
					parentActivity.movePager(0);
					mHasLoadedOnce = false;
				}
			}
		}
    }

    public void setPager(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    private void initView(View view) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        
        viewPager = (ViewPager)view.findViewById(R.id.friend_viewpager);
        View view0 = inflater.inflate(R.layout.listview_only,null);
        View view1 = inflater.inflate(R.layout.viewpager_friend,null);
        View view2 = inflater.inflate(R.layout.friend_group,null);
        viewList.add(view0);
        viewList.add(view1);
        viewList.add(view2);
        initPage0(view0);
        initPage1(view1);
        initPage2(view2);
        viewPager.setAdapter(new MyPagerAdapter(viewList));
        viewPager.setCurrentItem(0);
        parentActivity.setSencondPager(0);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.headview_notice_layout:
            startActivity(new Intent(getActivity(), NoticeActivity.class));
            break;
        case R.id.message_callme_layout:
            Intent callmeIntent = new Intent(getActivity(), CommentActivity.class);
            callmeIntent.putExtra("barName", "@我的");
            callmeIntent.putExtra("requestUrl", "/comment/selectAllReply.ajax");
            startActivity(callmeIntent);
            break;
        case R.id.message_comment_layout:
            Intent commentIntent = new Intent(getActivity(), CommentActivity.class);
            commentIntent.putExtra("barName", "评论");
            commentIntent.putExtra("requestUrl", "/comment/selectAllComment.ajax");
            startActivity(commentIntent);
            break;
        case R.id.message_custom_layout:
            toGetCustom();
            break;
        case R.id.search_delect:
            Log.d("lcc", "---1-----");
            AbAppUtil.closeSoftInput(getActivity());
            friendserchEt.setText("");
            Log.d("lcc", "---2-----");
            break;
        case R.id.frined_near:
        	Intent nearIntent = new Intent(getActivity(), NearbyActivity.class);
        	startActivity(nearIntent);
        	break;
        case R.id.dialog_sure:
            int postition = (Integer) dialog_sure.getTag();
            messagList.remove(postition - 1);
            DataMoudule.saveMsgList(getActivity(), messagList,application.getUserId_2());
            msgAdapter.updateListView(messagList);
            setUnReadNum();
            getmsgNumber();
            tipDialg.dismiss();
            break;
        }
    }

    public boolean delectSearch() {
        boolean isDelete = false;
        if (serachDelect != null && friendserchEt != null) {
            if (serachDelect.getVisibility() == View.VISIBLE) {
                AbAppUtil.closeSoftInput(getActivity());
                friendserchEt.setText("");
                isDelete = true;
            }
        }

        return isDelete;
    }

    /**
     * 初始化viewpager的第一页
     * 
     * @param view
     */
    private void initPage0(View view) {
        messageLv = (ListView)view.findViewById(R.id.listView);

         LayoutInflater inflater =
         LayoutInflater.from(getActivity());
         final View headView = inflater.inflate(R.layout.message_headview,
         null);
         nociteLayout = (RelativeLayout)
         headView.findViewById(R.id.headview_notice_layout);
     	 commentLayout = (RelativeLayout) headView.findViewById(R.id.message_comment_layout);
         callmeLayout = (RelativeLayout) headView.findViewById(R.id.message_callme_layout);
         customLayout = (RelativeLayout) headView.findViewById(R.id.message_custom_layout);
         
         callmeNumberTv = (TextView) headView.findViewById(R.id.message_callme_number);
         commentNumberTv = (TextView) headView.findViewById(R.id.message_comment_number);
         customNumberTv = (TextView)headView.findViewById(R.id.message_custom_number);
         notciteNumberTv = (TextView)headView.findViewById(R.id.headview_notice_number);
         
         nociteLayout.setOnClickListener(this);
         customLayout.setOnClickListener(this);
         commentLayout.setOnClickListener(this);
         callmeLayout.setOnClickListener(this);
         
         setUnReadNum();
         getmsgNumber();

         messageLv.addHeaderView(headView);
         msgAdapter = new FriendMsgAdapter(getActivity(), messagList);
         messageLv.setAdapter(msgAdapter);
         messageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					if (application.getUserId_2() != null && application.getCurrentUserName() != null) {
						Intent messageIntent = new Intent(getActivity(), ChatActivity.class);
						if (messagList.get(position - 1).isGroup()) {
							
							messageIntent.putExtra("groupId", messagList.get(position - 1).
									getFdGroupId());
							messageIntent.putExtra("fdNickName", messagList.get(position - 1).
									getFdGroupName());
							messageIntent.putExtra("chatType", 2);
							messageIntent.putExtra("imagurl", messagList.get(position - 1).
									getFdHeadImage());
							messageIntent.putExtra("MYNAME", application.getCurrentUserName());
							
						}else {
							messageIntent.putExtra("userId", messagList.get(position - 1).
									getFdUserId());
							messageIntent.putExtra("fdNickName", messagList.get(position - 1).
									getFdNickName());
							messageIntent.putExtra("chatType", 1);
							messageIntent.putExtra("imagurl", messagList.get(position - 1).
									getFdHeadImage());
							messageIntent.putExtra("MYNAME", application.getCurrentUserName());
						}
						startActivity(messageIntent);
						
						messagList.get(position - 1).setMessageNumber(0);
						msgAdapter.updateListView(messagList);
						DataMoudule.saveMsgList(getActivity(), messagList, application.getUserId_2());
						getmsgNumber();
					}else {
						MyToast.showMessage(getActivity(), R.string.to_login);
						Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				    	startActivityForResult(loginIntent, 709);
					}
				}
			}
		});
         messageLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the header view has no message to delete
				if (position <= 0) {
					return false;
				}
                tipDialg.show();
                dialog_msg.setText("删除该聊天");
                dialog_sure.setText("确定");
                dialog_sure.setTag(position);
				return true;
			}
		});
    }

    /**
     * 初始化viewpager的第二页
     * 
     * @param view
     */
    private void initPage1(View view) {
        friendListView = (ListView)view.findViewById(R.id.listView);
        friendfilterView = (AbLetterFilterListView)view
                .findViewById(R.id.letterView);
        frindToRefreshView = (AbPullToRefreshView)view
                .findViewById(R.id.friend_pull);
        frindToRefreshView.setLoadMoreEnable(false);
        friendserchEt = (EditText) view.findViewById(R.id.friend_serach);

        serachDelect = (ImageView) view.findViewById(R.id.search_delect);
        serachDelect.setOnClickListener(this);
        friendHeadView = new TextView(getActivity());
        nearLayot = (RelativeLayout) view.findViewById(R.id.frined_near);
        nearLayot.setOnClickListener(this);
        friendListView.addHeaderView(friendHeadView);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position <= personaShowlList.size() && position != 0) {
                    Intent myPageIntent = new Intent(getActivity(),
                            MyPageActivity.class);
                    myPageIntent.putExtra("ismyself", false);
                    myPageIntent.putExtra("userId",
                            personaShowlList.get(position - 1).getFdFriendId());
                    startActivityForResult(myPageIntent, 1);
                } else {
                    Log.d("lcc", "position :" + position + ".  大小："
                            + personaShowlList.size());
                }
            }
        });

        frindToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
            	toGetFriend();
            }
        });

        friendserchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strInput = friendserchEt.getText().toString();
                if (!strInput.equals("")) {
                    serachDelect.setVisibility(View.VISIBLE);
                    personaShowlList.clear();
                    nearLayot.setVisibility(View.GONE);
                    for (int i = 0; i < personalList.size(); i++) {
                        String name = personalList.get(i).getFdNickName();
                        if (name.contains(strInput)) {
                            personaShowlList.add(personalList.get(i));
                        }
                    }

                    if (personaShowlList.size() <= 0) {
                        friendHeadView.setGravity(Gravity.CENTER);
                        friendHeadView.setTextSize(17);
                        friendHeadView.setPadding(0, 10, 0, 10);
                        friendHeadView.setText("无本地搜索结果");
                    } else {
                        friendHeadView.setPadding(0, 0, 0, 0);
                        friendHeadView.setText("");
                    }
                    friendListView.setAdapter(new PersonalListAdapter(
                            getActivity(), personaShowlList));

                } else {
                    serachDelect.setVisibility(View.GONE);
                    nearLayot.setVisibility(View.VISIBLE);
                    personaShowlList.clear();
                    personaShowlList.addAll(personalList);
                    friendHeadView.setPadding(0, 0, 0, 0);
                    friendHeadView.setText("");
                    friendListView.setAdapter(new PersonalListAdapter(
                            getActivity(), personaShowlList));
                }
            }
        });

        serachDelect.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AbAppUtil.closeSoftInput(getActivity());
                    friendserchEt.setText("");
                }
            }
        });
    }
    
    private void initPage2(View view){
    	groupListView = (ListView) view.findViewById(R.id.listView);
        groupToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.group_pull);
        groupserchEt = (EditText)view.findViewById(R.id.friend_group_serach);
        groupHeadView = new TextView(getActivity());
        groupToRefreshView.setLoadMoreEnable(false);
        groupToRefreshView.setPullRefreshEnable(false);
        
        groupAdapter = new GroupAdapter(getActivity(),
                groupShowList);
        groupListView.addHeaderView(groupHeadView);
        groupListView.setAdapter(groupAdapter);
        
        //列表点击 事件监听
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position != 0 && position <= groupShowList.size()) {
                   Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
                   intent.putExtra("GroupInfo",(Serializable) groupShowList.get(position - 1));
                   startActivity(intent); 
                }

            }
        });
        
        groupserchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strInput = groupserchEt.getText().toString();
                if (!strInput.equals("")) {
                    groupShowList.clear();
                    for (int i = 0; i < totalGrouplList.size(); i++) {
                        String name = totalGrouplList.get(i).getFdGroupName();
                        if (name.contains(strInput)) {
                            groupShowList.add(totalGrouplList.get(i));
                        }
                    }

                    if (groupShowList.size() <= 0) {
                        groupHeadView.setGravity(Gravity.CENTER);
                        groupHeadView.setTextSize(17);
                        groupHeadView.setPadding(0, 10, 0, 10);
                        groupHeadView.setText("无本地搜索结果");
                    } else {
                        groupHeadView.setPadding(0, 0, 0, 0);
                        groupHeadView.setText("");
                    }
                    groupAdapter.setShow(false);
                    groupAdapter.updateListView(groupShowList);

                } else {
                    groupShowList.clear();
                    groupAdapter.setShow(true);
                    groupShowList.addAll(totalGrouplList);
                    groupHeadView.setPadding(0, 0, 0, 0);
                    groupHeadView.setText("");
                    groupAdapter.updateListView(groupShowList);
                }
            }
        });
    }

    private List<FriendInfo> filledData(List<FriendInfo> list) {
        List<FriendInfo> newList = new ArrayList<FriendInfo>();
        charList.clear();
        for (int i = 0; i < list.size(); i++) {
            FriendInfo personal = list.get(i);
            // 汉字转换成拼音
            String pinyin = Cn2SpellUtil.converterToFirstSpell(list.get(i)
                    .getFdNickName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                personal.setFirstLetter(sortString.toUpperCase());
                if (!charList.contains(sortString.toUpperCase())) {
                    charList.add(sortString.toUpperCase());
                }
            } else {
                personal.setFirstLetter("#");
                if (!charList.contains("#")) {
                    charList.add("#");
                }
            }
            newList.add(personal);
        }

        Collections.sort(newList);

        Collections.sort(charList);

        return newList;

    }
    
    private void getGroupList() {
    	AbRequestParams params = new AbRequestParams();
    	params.put("currentPage", groupCurrentPage + "");
    	params.put("pageSize", "20");
    	params.put("inputValue",inputGroup);
    	params.put("fdUserId", application.getUserId_2());
    	
		mAbHttpUtil.post(63,
	 			 "http://server.example:8080/web-app/app/me/queryGroup.ajax", params,new HttpListener());
		
		nogrouplList.clear();
	}
    
    private void MyGroupList() {
    	grouplList.clear();
    	totalGrouplList.clear();
    	getGroupList();
    	mAbHttpUtil.post(64, "http://server.example:8080/web-app/app/me/myGroup.ajax", new AbRequestParams(), new HttpListener());
	}

    /**
     * 获取客服
     */
    private void toGetCustom() {
        AbRequestParams aRequestParams = new AbRequestParams();
        aRequestParams.put("currentPage", "1");
        aRequestParams.put("pageSize", "10");

        mAbHttpUtil.post(59, "http://server.example:8080/web-app/app/user/getKefuList.ajax", aRequestParams,
                new HttpListener());
    }

    /**
     * 获取好友列表
     */
    private void toGetFriend() {
        AbRequestParams aRequestParams = new AbRequestParams();
        aRequestParams.put("userId", application.getUserId_2());
        Log.d("lcc", "application.getUserId()---->"
                + application.getUserId_2());

        mAbHttpUtil.post(58, "http://server.example:8080/web-app/app/me/myFriend.ajax", aRequestParams,
                new HttpListener());
    }
    
    /**
     * 获取用户数据
     * @param id
     */
	private void toGetUserInfo(String id) {
		AbRequestParams params = new AbRequestParams();
		params.put("userId",id);
        mAbHttpUtil.post(13,
 			 "http://server.example:8080/web-app/app/user/getUser.ajax", params,new HttpListener());
	}

    private void getmsgNumber() {
        int number = 0;
        if (messagList != null) {
            for (int i = 0; i < messagList.size(); i++) {
                number += messagList.get(i).getMessageNumber();
            }
        }
        String id = SharedUtil.getString(getActivity(), "save_userid");
        
        int noticeNumber = SharedUtil.getInt(getActivity(), "noticeNumber" + id);
        int commentNumber =  SharedUtil.getInt(getActivity(), "commentNumber" + id);
        number += (noticeNumber + commentNumber);
        Log.d("lcc", "number----->" + number);
        if (parentActivity != null) {
            parentActivity.setBatNumber(number);
        }

    }
    
    private void setUnReadNum(){
    	String id = SharedUtil.getString(getActivity(), "save_userid");
    	int noticeNumber = SharedUtil.getInt(getActivity(), "noticeNumber" + id);

    	if (notciteNumberTv != null) {
	    	if (noticeNumber <= 0) {
	    		notciteNumberTv.setVisibility(View.GONE);
			}else {
				notciteNumberTv.setVisibility(View.VISIBLE);
				notciteNumberTv.setText(noticeNumber + "");
			}
		}

    	int commentNumber =  SharedUtil.getInt(getActivity(), "commentNumber" + id);
    	if (commentNumberTv != null) {
        	if (commentNumber <= 0) {
        		commentNumberTv.setVisibility(View.GONE);
    		}else {
    			commentNumberTv.setVisibility(View.VISIBLE);
    			commentNumberTv.setText(commentNumber + "");
    		}
		}
    }
    
    private class HttpListener extends AbStringHttpResponseListener {

        // 获取数据成功会调用这里
        @Override
        public void onSuccess(int requestCode, int statusCode, String content) {
            try {
                Log.d("lcc", "requestCode:" + requestCode + ".  content:"
                        + content);
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                switch (requestCode) {
                case 58:

                    friendListResponse = gson.fromJson(content,
                            new TypeToken<FriendListResponse>() {
                            }.getType());
                    if (friendListResponse.isSuccess(getActivity())) {
                        personalList = friendListResponse.getInfo().getFriendList();
                        Log.d("lcc", "列表大小：" + personalList.size());
                        personalList = filledData(personalList);
                        friendfilterView.setRightChar(charList);
                        
                        personaShowlList.clear();
                        personaShowlList.addAll(personalList);
                        friendListView.setAdapter(new PersonalListAdapter(
                                getActivity(), personaShowlList));
                        
                        //缓存
                        DataMoudule.saveFriendList(getActivity(),personalList,application.getUserId_2());
                    }

                    break;
                case 59:
                    CustomReponse reponse = gson.fromJson(content,
                            new TypeToken<CustomReponse>() {
                            }.getType());
                    if (reponse.isSuccess(getActivity())) {
                        CustomList customList = reponse.getInfo();
                        if (customList != null) {
                            List<CustomInfo> rows = customList.getRows();
                            if (rows != null && rows.size() > 0) {
                                CustomInfo info = rows.get(0);
                                Intent chatIntent = new Intent(getActivity(),ChatActivity.class);

                                chatIntent.putExtra("userId", info.getId());
                                chatIntent.putExtra("fdNickName", info.getFdNickName());
                                chatIntent.putExtra("chatType", 1);
                                chatIntent.putExtra("imagurl", info.getFdHeadImage());
                                chatIntent.putExtra("MYNAME", application.getCurrentUserName());
                                startActivity(chatIntent);
                            }
                        }
                    }
                    break;
                case 63:
                	
                	GroupResponse nomyGrouplResponse = gson.fromJson(content,
                			new TypeToken<GroupResponse>() {
                    }.getType());
                	
                	if (nomyGrouplResponse == null) {
                		MyToast.showMessage(getActivity(), R.string.bad_network);
                		return;
					}
                	
                	if (nomyGrouplResponse.isSuccessNoLogin()) {
                		
                		List<GroupInfo> list = nomyGrouplResponse.getInfo();
                		
                		if (list != null && list.size() > 0) {
                			
                			if (nogrouplList.size() <= 0) {
                				nogrouplList.addAll(list);
                				nogrouplList.get(0).setAddGroup("未加入的义工群("
                			            + nogrouplList.size() + ")");
                				totalGrouplList.addAll(nogrouplList);
                				
                				groupShowList.clear();
                				groupShowList.addAll(totalGrouplList);
                				groupAdapter.updateListView(groupShowList);
        					}
    					}else {
    						if (nogrouplList.size() > 0) {
    							MyToast.showMessage(getActivity(), "没有跟多数据");
							}
    					}
					}else {
						MyToast.showMessage(getActivity(),nomyGrouplResponse.getMessage());
                		Log.d("lcc", "返回失败了："+nomyGrouplResponse.getMessage());
					}
                	break;
                case 64:
                	
                	GroupResponse myGrouplResponse = gson.fromJson(content,
                			new TypeToken<GroupResponse>() {
                    }.getType());
                	
                	if (myGrouplResponse == null) {
                		MyToast.showMessage(getActivity(), R.string.bad_network);
                		return;
					}
                	
                	if (myGrouplResponse.isSuccessNoLogin()) {
                		
                		List<GroupInfo> list = myGrouplResponse.getInfo();
                		
                		if (list != null && list.size() > 0) {
                			if (grouplList.size() <= 0) {
                				grouplList.addAll(list);
                				grouplList.get(0).setAddGroup("加入的义工群("+ grouplList.size() + ")");
                				
                				totalGrouplList.addAll(0, grouplList);
                				
                				groupShowList.clear();
                				groupShowList.addAll(totalGrouplList);
                				groupAdapter.updateListView(groupShowList);
							}
						}
					}else {
                		MyToast.showMessage(getActivity(),myGrouplResponse.getMessage());
                		Log.d("lcc", "返回失败了："+myGrouplResponse.getMessage());
					}
                	break;
              
                case 13:
                	UserInfoReponse userResponse = gson.fromJson(content,
                			new TypeToken<UserInfoReponse>() {
                    }.getType());
                	 if (userResponse.isSuccessNoLogin()) {
                		 UserInfo userInfo = userResponse.getInfo();
                		 if (userInfo != null) {
                			 String userId = userInfo.getId();
                			 String userName = userInfo.getFdNickName();
                			 for (int i = 0; i < messagList.size(); i++) {
                				 if (messagList.get(i).getFdUserId() != null
                						 && messagList.get(i).getFdUserId().equals(userId)) {
                					 messagList.get(i).setFdNickName(userName);
                					 break;
								}
							}
                			 if (msgAdapter != null) {
                				 msgAdapter.updateListView(messagList);
                			 }
                			//缓存
                             DataMoudule.saveMsgList(getActivity(), messagList,application.getUserId_2());
						}
					}
                	break;
                }
            } catch (JsonSyntaxException e) {
                Log.d("lcc", "异常：" + e.getMessage());
            }
        }

        @Override
        public void onStart(int requestCode) {
            if (parentActivity == null || parentActivity.isFinishing()) {
                return;
            } else if (13 == requestCode) {
            	
			}else {
				 pDialog.show();
			}
            
            
        }

        @Override
        public void onFinish(int requestCode) {
            if (parentActivity != null && !parentActivity.isFinishing() && 13 != requestCode) {
				pDialog.dismiss();
			}

            if (requestCode == 58) {
				frindToRefreshView.onHeaderRefreshFinish();
      	    }
        }

        @Override
        public void onFailure(int requestCode, int statusCode, String content,
                Throwable error) {
        	mHasLoadedOnce = false;
        	MyToast.showMessage(getActivity(), "连接失败：" + statusCode);
        }

    }

    public class MyPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView(mListViews.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
            ((ViewGroup) container).addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public void finishUpdate(View arg0) {

        }
    }

    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            parentActivity.setSencondPager(index);
        }

    }
    
    /**
     * 消息接收广播监听
     * 
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
            	
            	int broadType = intent.getIntExtra("broadcastType", -1);
            	
            	if (broadType == 2) {
            		
            		//系统通知消息
            		String customContent = intent.getStringExtra("customContent");
            		
            		

                    String fdNotifyType = "";
                    try {
                    	if (customContent != null && !customContent.equals("")) {
                    		JSONObject messageJson = new JSONObject(customContent);
                    		fdNotifyType = messageJson.getString("type");
						}

                    	//get user id
                    	String id = SharedUtil.getString(context, "save_userid");
                    	
                    	//get messageType
                    	
                    	if("".equals(fdNotifyType)) {
                    		fdNotifyType = intent.getStringExtra("fromComment");
                    	}
                    	
                    	
                    	if ("8".equals(fdNotifyType)) {
                    		 int commentNumber =  SharedUtil.getInt(getActivity(), "commentNumber" + id);
                    		 if (commentNumberTv != null) {
                            	 if (commentNumber <= 0) {
                            		 commentNumberTv.setVisibility(View.GONE);
                        		 }else {
                        			 commentNumberTv.setVisibility(View.VISIBLE);
                        			 commentNumberTv.setText(commentNumber + "");
                    		     }
                    		 }
                           
                         }else {
                        	int noticeNumber = SharedUtil.getInt(getActivity(), "noticeNumber" + id);
                    	    if (notciteNumberTv != null) {
                    	    	if (noticeNumber <= 0) {
                    	    		notciteNumberTv.setVisibility(View.GONE);
                    			}else {
                    				notciteNumberTv.setVisibility(View.VISIBLE);
                    				notciteNumberTv.setText(noticeNumber + "");
                    			}
                    		}
                    	}
                        
                        
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    
            	    getmsgNumber();
            	}else {
            		String fdUserId = intent.getStringExtra("UserId");
            		String lastMsg = "";
            		boolean isGroup = intent.getBooleanExtra("isGroupChat", false);
            		boolean isContain = false;
            		MsgInfo msgInfo = null;
            		EMMessage message = intent.getParcelableExtra("MessageInfo");
            		String otherName = "";
            		String  TextChatType = "0";
            		String otherHeadUrl = "";
                    try {
                    	JSONObject json = message
                    			.getJSONObjectAttribute("parameters");
                    	if (json.has("type")) {
                			TextChatType = json.getString("type");
                		}
                    	
                    	if (json.has("name")) {
                    		otherName = json.getString("name");
						}
                    	otherHeadUrl = json.getString("headImage");
                    	
					} catch (EaseMobException e) {
						
					}catch (JSONException e) {
						
					}
                	
                	if (otherName.equals("")) {
                		otherName = message.getFrom();
                		//获取用户信息
                		toGetUserInfo(message.getFrom());
					}
              
                    
            		if (message.getType() == EMMessage.Type.TXT) {
            			TextMessageBody txtBody = (TextMessageBody) message
    							.getBody();
    					lastMsg = txtBody.getMessage();
					}else if (message.getType() == EMMessage.Type.IMAGE) {
    					lastMsg = "[图片]";
					}
    				
    				
            		if (isGroup) {
    				    lastMsg = otherName + ": " + lastMsg;
    					String groupId = message.getTo();
    					GroupInfo groupInfo = null ;
    					if (totalGrouplList == null) {
							return;
						}
    					for (int i = 0; i < totalGrouplList.size(); i++) {
    						if (totalGrouplList.get(i).getFdGroupId().equals(groupId)) {
								groupInfo = totalGrouplList.get(i);
								break;
							}
						}
    					
    					
    					
    					if (groupInfo == null) {
							return;
						}
    					
    					if (messagList.size() > 0) {
    						int position = -1;
    						for (int i = 0; i < messagList.size(); i++) {
    							if (messagList.get(i).getFdGroupId() == null) {
	    						}else {
                                    if (messagList.get(i).getFdGroupId().equals(groupId)) {
                                        position = i;
                                        messagList.get(i).addMessageNumber();
                                        msgInfo = messagList.get(i);
                                        break;
                                    }
								}
							}
    						if (position != -1 && messagList.size() > position) {
								messagList.remove(position);
							}else {		
								msgInfo = new MsgInfo();
								msgInfo.setGroup(true);
								msgInfo.setFdGroupId(groupId);
								msgInfo.setFdGroupName(groupInfo.getFdGroupName());
								msgInfo.setFdHeadImage(groupInfo.getFdGroupHead());
								msgInfo.setMessageNumber(1);
	                            isReceiverMsg = true;
							}
    						isReceiverMsg = true;
						}else {
							msgInfo = new MsgInfo();
							msgInfo.setGroup(true);
							msgInfo.setFdGroupId(groupId);
							msgInfo.setFdGroupName(groupInfo.getFdGroupName());
							msgInfo.setFdHeadImage(groupInfo.getFdGroupHead());
    					    msgInfo.setMessageNumber(1);
						}
    					msgInfo.setMsgContent(lastMsg);
    					messagList.add(0, msgInfo);
    					Log.d("lcc", "fragment-getusername--->" + groupInfo.getFdGroupHead());
    				}else {
    					
    					int position = -1;
    					if (!isContain) {
    						msgInfo = new MsgInfo();
    						msgInfo.setGroup(false);
    						msgInfo.setFdUserId(message.getFrom());
    						msgInfo.setFdHeadImage(otherHeadUrl);
    						msgInfo.setFdNickName(otherName);
						}
    					
    					//消息内容
    					if (TextChatType.equals("1")) {
	        				lastMsg = "[物品]";
	        			}else if (TextChatType.equals("2")) {
	        				lastMsg = "[大爱]";
	        			}else if (TextChatType.equals("3")) {
	        				lastMsg = "[活动]";
	        			}else if (TextChatType.equals("4")) {
	        				lastMsg = "[爱心捐献]";
	        			}
    					msgInfo.setMsgContent(lastMsg);
    					
    					if (messagList.size() > 0) {
    						for (int i = 0; i < messagList.size(); i++) {
    							if (messagList.get(i).getFdUserId() == null) {
	    						}else {
	                                if (messagList.get(i).getFdUserId().equals(fdUserId)) {
	    							    position = i;
	    							    messagList.get(i).addMessageNumber();
	    							    msgInfo = messagList.get(i);
	    							    msgInfo.setMsgContent(lastMsg);
	    							    msgInfo.setFdNickName(otherName);
	    							    msgInfo.setFdHeadImage(otherHeadUrl);
	                                    break;
	                                }
								}
							}
							if (position != -1 && messagList.size() > position) {
								messagList.remove(position);
							}else {
								msgInfo.setMessageNumber(1);
							}
							messagList.add(0, msgInfo);
							isReceiverMsg = true;
						}else {
							msgInfo.setMessageNumber(1);
							messagList.add(msgInfo);
							isReceiverMsg = true;
						}
    				}
            		
            		if (msgAdapter != null) {
            			msgAdapter.updateListView(messagList);
					}
    				
    				//缓存
                    DataMoudule.saveMsgList(getActivity(), messagList,application.getUserId_2());
                    getmsgNumber();
            	}	            	
            }
        }
    }
    
    /**
     * 登录后重新获取最新数据
     */
    private class LoginAgainReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean isLogin = intent.getBooleanExtra("loginmark", false);
			boolean isMessage = intent.getBooleanExtra("isMessage", false);
			
			Log.d("lcc", "------------TOLOGIN result---------" + isLogin);
			
			if (!isLogin) {
				parentActivity.movePager(0);
				mHasLoadedOnce = false;
				isLoginAgain = false;
			}else {
				Log.d("lcc", "界面是否可见：" + isVisible());
				if (isVisible()) {
					
					if (!isMessage) {
						frindToRefreshView.headerRefreshing();
					}
					if (messagList != null && msgAdapter != null) {
						
						messagList.clear();
						
						messagList = DataMoudule.getFriendMsgList(getActivity(), application.getUserId_2());
						msgAdapter.updateListView(messagList);
					}
				}else {
					isLoginAgain = true;
				}
			}
		}
    	
    }
    
   
}
