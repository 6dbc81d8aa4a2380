[{"Updation":"1"}]
