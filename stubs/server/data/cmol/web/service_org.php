<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>診所查詢</title></head>
<body>
<p>登記或忘記密碼時，密碼會以短訊發送到診所紀錄中的手提電話號碼。如需更改電話號碼，請親臨診所。</p>
<p>查詢電話：港島中醫診所 2111 0001　九龍中醫診所 2111 0002　新界中醫診所 2111 0003</p>
</body></html>
