<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Membership</title>
<script src="member.js"></script>
</head>
<body>
<h1>Membership</h1>
<p id="result"></p>
<h2>Members on this phone</h2>
<ul id="users"></ul>
<p><a href="profile.php">My account</a></p>

<h2>Log in</h2>
<p>User name <input id="user_name"> Password <input id="password" type="password">
<button onclick="login()">Log in</button></p>
<p><button onclick="android.bio_login()">Biometric login</button>
<button onclick="android.appfun_iAMSmart()">Log in with e-ID</button></p>

<h2>Register or reset your password</h2>
<p>ID number <input id="hkid"> Date of birth (YYYY-MM-DD) <input id="dob"> Mobile <input id="mobile">
<button onclick="validate('register')">Send PIN to register</button>
<button onclick="validate('forget')">Send PIN to reset password</button></p>
<p>PIN <input id="pin"></p>
<p>User name <input id="reg_user_name"> Password <input id="reg_password" type="password">
Display name <input id="reg_display_name">
<button onclick="android.verify_temp_pin_for_register(json({temp_pin: field('pin')}))">Register</button></p>
<p>New password <input id="forget_password" type="password">
<button onclick="android.verify_temp_pin_for_forget(json({temp_pin: field('pin')}))">Reset password</button></p>
<script>android.get_user_list();</script>
</body>
</html>
