<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>My account</title>
<script src="member.js"></script>
</head>
<body>
<h1>My account</h1>
<p id="result"></p>
<p><img id="photo" alt="Photo" width="80" height="80">
<button onclick="android.appfun_imageupload()">Change photo</button></p>
<p>User name: <span id="profile_user_name"></span><br>Display name: <span id="profile_display_name"></span><br>
Mobile: <span id="profile_mobile"></span><br>Date of birth: <span id="profile_dob"></span></p>

<h2>Edit profile</h2>
<p>User name <input id="new_user_name"> Display name <input id="new_display_name">
<button onclick="android.save_update_profile_inputs(json({input_update_user_name: field('new_user_name'), input_update_display_name: field('new_display_name')}))">Save</button></p>

<h2>Change password</h2>
<p>Current password <input id="current_password" type="password"> New password <input id="new_password" type="password">
<button onclick="android.change_password(json({current_password: field('current_password'), new_password: field('new_password')}))">Change</button></p>

<h2>Biometric login</h2>
<p><button onclick="android.bio_register(json({app_user_id: current}))">Use biometric login</button>
<button onclick="android.appfun_bioRemove()">Stop biometric login</button></p>

<h2>Members on this phone</h2>
<ul id="users"></ul>
<p><a href="index.php">Add or switch member</a></p>
<p><button onclick="android.logout()">Log out</button>
<button onclick="android.delete_membership()">Delete membership</button></p>
<script>android.get_user_profile(); android.get_user_list();</script>
</body>
</html>
