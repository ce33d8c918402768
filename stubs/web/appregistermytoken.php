<?php
// Stand-in for the web app's appregistermytoken.php: stores each posted push token, one a line,
// in a file in the system temp folder. Start it with: php -S localhost:8089 -t stubs/web
$registerId = $_POST['registerId'] ?? '';
if ($registerId === '') {
    echo "Failed";
    exit;
}
file_put_contents(sys_get_temp_dir() . '/arka-tokens.txt', $registerId . "\n", FILE_APPEND | LOCK_EX);
echo "Successfully Added";
