// Script of the stand-in membership pages. Each button calls the app's interface "android", which
// answers by calling <method>_callback with the membership server's reply as JSON text.
var current = '';
var flow = '';

function field(id) {
    return document.getElementById(id).value;
}

function put(id, text) {
    var element = document.getElementById(id);
    if (element) {
        element.textContent = text;
    }
}

function json(object) {
    return JSON.stringify(object);
}

function go(page) {
    location.href = page;
}

// What follows a successful reply; every reply's message is shown.
var next = {
    validate_hkid_dob_mobile: function () {
        if (flow === 'forget') {
            android.send_sms_for_forget();
        } else {
            android.send_sms_for_registration();
        }
    },
    verify_temp_pin_for_register: function () {
        android.create_user(json({user_name: field('reg_user_name'), password: field('reg_password'),
            display_name: field('reg_display_name'), hkid: field('hkid'), dob: field('dob'), mobile: field('mobile')}));
    },
    create_user: function () {
        android.add_user_by_login_for_register(json({user_name: field('reg_user_name'), password: field('reg_password')}));
    },
    verify_temp_pin_for_forget: function () {
        android.forget_change_password(json({new_password: field('forget_password')}));
    },
    add_user_by_login: function () { go('profile.php'); },
    add_user_by_login_for_register: function () { go('profile.php'); },
    bio_login: function () { go('profile.php'); },
    logout: function () { go('index.php'); },
    delete_membership: function () { go('index.php'); },
    remove_user: function () { android.get_user_list(); },
    save_update_profile_inputs: function () { android.get_user_profile(); },
    get_user_profile: function (reply) {
        put('profile_user_name', reply.value.user_name);
        put('profile_display_name', reply.value.display_name);
        put('profile_mobile', reply.value.mobile);
        put('profile_dob', reply.value.dob);
        if (reply.value.display_image) {
            document.getElementById('photo').src = reply.value.display_image;
        }
    }
};

['test', 'create_user', 'send_sms_for_registration', 'send_sms_for_forget', 'verify_temp_pin_for_register',
    'verify_temp_pin_for_forget', 'add_user_by_login', 'add_user_by_login_for_register', 'sync_patient_and_login',
    'logout', 'validate_hkid_dob_mobile', 'change_password', 'forget_change_password', 'save_update_profile_inputs',
    'bio_register', 'bio_login', 'get_user_profile', 'remove_user', 'delete_membership'].forEach(function (name) {
    window[name + '_callback'] = function (text) {
        var reply = JSON.parse(text) || {};
        put('result', reply.msg_en || reply.status || '');
        if (reply.status === 'Y' && next[name]) {
            next[name](reply);
        }
    };
});

function get_user_list_callback(text) {
    var list = document.getElementById('users');
    list.innerHTML = '';
    JSON.parse(text).forEach(function (user) {
        var row = document.createElement('li');
        row.textContent = user.display_name + ' (' + user.user_name + ')' + (user.login_status == 1 ? ' - logged in' : '')
            + (user.bio_login == 1 ? ' - biometric login' : '') + ' ';
        if (user.login_status == 1) {
            current = user.app_user_id;
        }
        var remove = document.createElement('button');
        remove.textContent = 'Remove';
        remove.onclick = function () {
            android.remove_user(json({login_status: String(user.login_status), app_user_id: user.app_user_id}));
        };
        row.appendChild(remove);
        list.appendChild(row);
    });
}

function appfun_imageupload_callback(image) {
    document.getElementById('photo').src = image;
}

function login() {
    android.add_user_by_login(json({user_name: field('user_name'), password: field('password')}));
}

function validate(type) {
    flow = type;
    android.validate_hkid_dob_mobile(json({hkid: field('hkid'), dob: field('dob'), mobile: field('mobile'), type: type}));
}
