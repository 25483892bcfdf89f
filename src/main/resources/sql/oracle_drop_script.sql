DROP TABLE admin_data PURGE;
