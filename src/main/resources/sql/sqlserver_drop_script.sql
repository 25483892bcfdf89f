IF OBJECT_ID('admin_data', 'U') IS NOT NULL
	DROP TABLE admin_data;
